/*
 * Adapts a RecyclerView to the pull-to-refresh base: the base class gets a vertical RecyclerView
 * built from the same attributes, and asks the two readiness checks whether a pull may start at
 * either end. Both checks look only at the children currently attached to the list, not at any
 * scroll offset.
 */
package com.nortavo.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.nortavo.kuaidian.R;

public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {
    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshRecyclerView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context, attrs);
        // A fixed id lets Android save and restore the list's view state when the screen is
        // recreated.
        recyclerView.setId(R.id.recyclerview);
        return recyclerView;
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    /**
     * Ready only at the very top. If the first attached child is at adapter position 0 and the
     * padding top is 8, a child top of 8 allows a pull, while a top of 3 (scrolled by 5 pixels)
     * does not. A list with no children counts as ready.
     */
    @Override
    protected boolean isReadyForPullStart() {
        if (mRefreshableView.getChildCount() > 0) {
            if (mRefreshableView.getChildPosition(mRefreshableView.getChildAt(0)) == 0) {
                return mRefreshableView.getChildAt(0).getTop()==mRefreshableView.getPaddingTop();
            }else{
                return false;
            }
        }else{
            return true;
        }
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Ready when the last attached child is the last adapter item and its bottom edge is no
        // lower than this view's bottom. An empty list, as at the start, always allows a pull.
        if (mRefreshableView.getChildCount() == 0) {
            return true;
        }
        if (mRefreshableView.getChildPosition(mRefreshableView.getChildAt(mRefreshableView.getChildCount()-1))>=mRefreshableView.getAdapter().getItemCount()-1){
            return mRefreshableView.getChildAt(mRefreshableView.getChildCount()-1).getBottom()<=mRefreshableView.getBottom();
        }else{
            return false;
        }
    }
}
