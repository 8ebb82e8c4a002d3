/*
 * Draws one dot per adapter page of a ViewPager, centred in the view, and fills the dot of the
 * current page. setViewPager hooks a page-change listener that keeps mCurrentItem in step and
 * redraws. setCurrentItem sets mCurrentItem and moves the pager in the other direction. The page
 * count is read from the adapter on every measure and draw.
 */
package com.nortavo.kuaidian.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under the home banner, one per page, the current page's dot filled. It follows
 * the ViewPager it is given, and setCurrentItem moves that ViewPager.
 */
public class PageIndicator extends View {

    private ViewPager mViewPager;
    private int mCurrentItem;
    /**
     * The selected dot is opaque white, and the 0x80 alpha makes the other dots half-transparent.
     */
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mCurrentItem = position;
            invalidate();
        }
    };

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Radius and gap are given in dp, so at density 2 they become 6 px and 16 px.
        mRadius = 3 * density;
        mSpacing = 8 * density;
        mSelectedPaint.setColor(0xFFFFFFFF);
        mNormalPaint.setColor(0x80FFFFFF);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Detaching from the previous pager stops its page changes from moving these dots.
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mCurrentItem = mViewPager.getCurrentItem();
        // A new pager can have a different page count, so the width is measured again.
        requestLayout();
        invalidate();
    }

    /**
     * Shows the given page in the ViewPager and marks its dot.
     */
    public void setCurrentItem(int item) {
        mCurrentItem = item;
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
        invalidate();
    }

    /**
     * true shows the dots, false removes them from the layout.
     */
    public void setViewVisOrGone(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            // With no pager or no adapter the count is zero, and nothing is drawn.
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // The width is dots plus gaps plus padding: 4 pages at a 6 px radius and 16 px gap give 48
        // + 48 = 96 px. max keeps the gap width at zero when there are no pages.
        int width = (int) (count * 2 * mRadius + Math.max(count - 1, 0) * mSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float dotsWidth = count * 2 * mRadius + (count - 1) * mSpacing;
        // Centres the row: in a 200 px wide view without padding, left is 52, so the dot centres
        // fall at 58, 86, 114 and 142.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - dotsWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + mRadius + i * (2 * mRadius + mSpacing);
            canvas.drawCircle(cx, cy, mRadius, i == mCurrentItem ? mSelectedPaint : mNormalPaint);
        }
    }
}
