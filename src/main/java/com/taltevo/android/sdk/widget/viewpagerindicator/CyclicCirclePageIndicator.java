/*
 * Draws a centred row of dots for a ViewPager, with the current dot in the selected colour.
 * setCount sets the number of dots and re-measures. setViewPager attaches this as the page-change
 * listener, jumps to a start position and marks its dot. Positions map to dots by modulo, and
 * scroll-state changes are forwarded as a drag/rest boolean.
 */
package com.taltevo.android.sdk.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.taltevo.android.R;

/**
 * One dot per page, the current page's dot filled. The pager's position is taken modulo the
 * count, so a pager that cycles through more positions than pages still marks the right dot.
 */
public class CyclicCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    public interface OnPageScrollStateChanged {
        /**
         * @param isScrolled true while the user drags the pager, false once it comes to rest
         */
        void onScrollStateChanged(boolean isScrolled);
    }

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;

    private ViewPager mViewPager;
    private OnPageScrollStateChanged mListener;
    private int mCount;
    private int mCurrentPage;

    public CyclicCirclePageIndicator(Context context) {
        this(context, null);
    }

    public CyclicCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mGap = 6 * density;
        mPaintPage.setColor(ContextCompat.getColor(context, R.color.indicator_page));
        mPaintSelected.setColor(ContextCompat.getColor(context, R.color.indicator_selected));
    }

    public void setCount(int count) {
        mCount = count;
        // Keeps the selection in range when the count shrinks: page 4 with a new count of 3 falls
        // back to 0.
        if (mCurrentPage >= count) {
            mCurrentPage = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager viewPager, int initialPosition) {
        // Unhooks from the previous pager so it no longer moves the dots.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(initialPosition, false);
        // Marks the dot directly as well; call setCount first, or the modulo sees no count and the
        // dot falls to 0.
        onPageSelected(initialPosition);
    }

    public void setScrollStateChangedListener(OnPageScrollStateChanged listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Position 7 with 3 pages marks dot 1; with no count yet the selection stays at 0.
        mCurrentPage = mCount > 0 ? position % mCount : 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener == null)
            return;

        // Only DRAGGING and IDLE are reported; SETTLING is ignored, so the listener gets true at
        // touch and false once the pager stops.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mListener.onScrollStateChanged(true);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            mListener.onScrollStateChanged(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The dots plus the gaps between them: 5 dots at density 2 give 5 * 12 + 4 * 12 = 108 px
        // plus padding, and zero dots give only the padding.
        int width = getPaddingLeft() + getPaddingRight()
                + (int) Math.ceil(mCount * 2 * mRadius + Math.max(0, mCount - 1) * mGap);
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * mRadius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount == 0)
            return;

        float total = mCount * 2 * mRadius + (mCount - 1) * mGap;
        // Centres the row in the padded area; each dot's centre then steps by one diameter plus
        // one gap.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mCount; i++) {
            float cx = left + mRadius + i * (2 * mRadius + mGap);
            canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintSelected : mPaintPage);
        }
    }
}
