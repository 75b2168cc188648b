/*
 * Draws particle explosions on a full-window overlay. explode samples the target view into a grid
 * of coloured particles, hides the view with a quick shrink and fade, and drives a 0-to-1 fraction
 * whose updates redraw the overlay. onDraw moves and fades each particle by that fraction. At the
 * end the explosion is dropped, the view is restored and the callback runs. Several explosions can
 * run at once in mExplosions.
 */
package com.taltevo.android.sdk.widget.explosionfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A transparent layer over the window that blows a view apart: the view shrinks away while
 * particles of its colours fly out and fade; then the view comes back and the callback runs.
 */
public class ExplosionField extends View {

    /**
     * Total length in ms; the view's own shrink takes an eighth of it, 128 ms.
     */
    private static final long DURATION = 1024;
    /**
     * Particles per side: 8 x 8 = 64 per explosion.
     */
    private static final int GRID = 8;

    private final List<Explosion> mExplosions = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random mRandom = new Random();

    public ExplosionField(Context context) {
        super(context);
    }

    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        ExplosionField field = new ExplosionField(activity);
        // Each call adds another MATCH_PARENT overlay on top of the decor view's children.
        rootView.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }

    public void explode(final View view, final ExplosionCallback callback) {
        final Explosion explosion = new Explosion();
        explosion.particles = createParticles(view);
        mExplosions.add(explosion);
        view.animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(DURATION / 8).start();

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                explosion.fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The explosion is removed and redrawn first so its last frame is cleared. The
                // view's shrink is then cancelled, and its alpha and scale are reset to 1 before
                // the callback runs.
                mExplosions.remove(explosion);
                invalidate();
                view.animate().cancel();
                view.setAlpha(1f);
                view.setScaleX(1f);
                view.setScaleY(1f);
                callback.onExplosionEnd();
            }
        });
        animator.start();
    }

    /** One particle per grid cell of the view, in the colour of the cell's centre. */
    private Particle[] createParticles(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that has not been laid out yields no particles; the animation and the callback
        // still run.
        if (width == 0 || height == 0) {
            return new Particle[0];
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        Rect bounds = new Rect();
        // Moves the view's on-screen visible rect into this overlay's coordinates by subtracting
        // the overlay's own screen offset.
        view.getGlobalVisibleRect(bounds);
        int[] location = new int[2];
        getLocationOnScreen(location);
        bounds.offset(-location[0], -location[1]);

        Particle[] particles = new Particle[GRID * GRID];
        for (int i = 0; i < GRID; i++) {
            for (int j = 0; j < GRID; j++) {
                Particle p = new Particle();
                // Centre of cell (i, j): for a 200 x 80 view at bounds.left 40, i = 0 gives x = 40
                // + 0.5 * 200 / 8 = 52.5.
                p.x = bounds.left + (i + 0.5f) * width / GRID;
                p.y = bounds.top + (j + 0.5f) * height / GRID;
                p.color = bitmap.getPixel((int) ((i + 0.5f) * width / GRID), (int) ((j + 0.5f) * height / GRID));
                p.dx = (mRandom.nextFloat() - 0.5f) * 2 * width;
                p.dy = (mRandom.nextFloat() - 0.5f) * 2 * height;
                // Half a cell's smaller side, at least 2 px: min(200, 80) / 8 / 2 = 5.
                p.radius = Math.max(2f, Math.min(width, height) / (float) GRID / 2);
                particles[i * GRID + j] = p;
            }
        }
        // The bitmap is only needed for colour sampling, so it is released here.
        bitmap.recycle();
        return particles;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Explosion e : mExplosions) {
            for (Particle p : e.particles) {
                mPaint.setColor(p.color);
                // At fraction f, a particle sits at start + f * travel, keeps its pixel alpha
                // scaled by 1 - f, and shrinks to half its radius by the end.
                mPaint.setAlpha((int) (Color.alpha(p.color) * (1f - e.fraction)));
                canvas.drawCircle(p.x + p.dx * e.fraction, p.y + p.dy * e.fraction, p.radius * (1f - e.fraction / 2), mPaint);
            }
        }
    }

    private static class Explosion {
        Particle[] particles;
        float fraction;
    }

    private static class Particle {
        float x;
        float y;
        float dx;
        float dy;
        float radius;
        int color;
    }
}
