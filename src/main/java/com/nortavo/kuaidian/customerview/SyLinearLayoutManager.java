/*
 * Sums the measured heights of all rows and takes the widest row as the width, adds the padding,
 * then fits both to the parent's measure specs. Each row is fetched from the recycler, measured
 * and handed back, so every row is bound once in each measure pass.
 */
package com.nortavo.kuaidian.customerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Vertical LinearLayoutManager that measures every row, so a RecyclerView with wrap_content
 * height inside a scrolling parent (a ScrollView) is as tall as all its rows together.
 */
public class SyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Reused output of measureScrapChild: width at [0], height at [1].
     */
    private final int[] mMeasuredDimension = new int[2];

    public SyLinearLayoutManager(Context context) {
        super(context);
        // With auto-measure on, RecyclerView measures itself and this onMeasure override would not
        // be used.
        setAutoMeasureEnabled(false);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            measureScrapChild(recycler, i, widthSpec, mMeasuredDimension);
            height += mMeasuredDimension[1];
            width = Math.max(width, mMeasuredDimension[0]);
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();

        // EXACTLY takes the given size, AT_MOST caps the sum and UNSPECIFIED keeps it: rows of
        // 100, 120 and 80 with padding 10 top and bottom sum to 320, and under AT_MOST 300 the
        // list is 300 tall.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Measures the row at position at the list's width and its own height, and puts its width and
     * height (margins included) into measuredDimension.
     */
    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                getPaddingLeft() + getPaddingRight() + p.leftMargin + p.rightMargin, p.width);
        // An UNSPECIFIED parent height lets the row take the height its own layout params ask for.
        int childHeightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                getPaddingTop() + getPaddingBottom() + p.topMargin + p.bottomMargin, p.height);
        view.measure(childWidthSpec, childHeightSpec);
        measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
        measuredDimension[1] = view.getMeasuredHeight() + p.topMargin + p.bottomMargin;
        // Handing the view back lets the next getViewForPosition calls and the real layout reuse
        // it.
        recycler.recycleView(view);
    }
}
