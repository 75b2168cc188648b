/*
 * An ImageButton that switches between VISIBLE and INVISIBLE and can play a caller-supplied
 * animation when it does; a null animation just skips the animation step.
 */
package com.taltevo.android.sdk.widget.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageButton;

/**
 * A round action button that shows and hides itself, with its show and hide animations when asked.
 */
public class FloatingActionButton extends ImageButton {

    private Animation mShowAnimation;
    private Animation mHideAnimation;

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowAnimation(Animation showAnimation) {
        mShowAnimation = showAnimation;
    }

    public void setHideAnimation(Animation hideAnimation) {
        mHideAnimation = hideAnimation;
    }

    public void show(boolean animate) {
        // Already visible: nothing happens, so repeated show calls never restart the animation.
        if (getVisibility() == VISIBLE) {
            return;
        }
        setVisibility(VISIBLE);
        if (animate && mShowAnimation != null) {
            startAnimation(mShowAnimation);
        }
    }

    public void hide(boolean animate) {
        // GONE also counts as not visible, so hide leaves a GONE button as it is.
        if (getVisibility() != VISIBLE) {
            return;
        }
        // INVISIBLE keeps the button's space in the layout while the hide animation plays.
        setVisibility(INVISIBLE);
        if (animate && mHideAnimation != null) {
            startAnimation(mHideAnimation);
        }
    }
}
