/*
 * Adds load-more to SwipeRefreshLayout's pull-down refresh. The first layout finds the list and
 * hooks its scroll callback, while dispatchTouchEvent records where each touch went down and where
 * it is now. A scroll toward the end, or a release after pulling up past the touch slop, calls
 * load() when the list can't move further toward its end. A ListView also shows the footer view
 * from setLoading(true) until setLoading(false).
 */
package com.nortavo.kuaidian.customerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * SwipeRefreshLayout (pull down to refresh) that also loads more: when its list (the first
 * RecyclerView or AbsListView inside it) is scrolled or pulled up at its end, it calls
 * OnLoadListener.onLoad once and stays "loading" until setLoading(false), which BaseActivity
 * calls when the request has finished.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener mOnLoadListener;
    /**
     * True from load() until setLoading(false); while it is true, further scrolls and pulls at the
     * end start no new load.
     */
    private boolean isLoading = false;
    /**
     * The first RecyclerView or AbsListView found under this layout, looked up on the first
     * layout; while it is null, isAtEnd is false and no load starts.
     */
    private View mListTarget;
    private View mFooterView;
    private final int mTouchSlop;
    /**
     * Y of the last ACTION_DOWN and of the latest move or release; mDownY - mLastY is how far the
     * finger has gone up.
     */
    private float mDownY;
    private float mLastY;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    /**
     * The view shown under a ListView while more rows load; null takes a plain "正在加载..." line.
     * A RecyclerView's adapter draws its own footer.
     */
    public void setFooterView(Context context, View footerView) {
        if (footerView == null) {
            TextView textView = new TextView(context);
            textView.setText("正在加载...");
            textView.setGravity(Gravity.CENTER);
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            footerView = textView;
        }
        mFooterView = footerView;
    }

    public void setLoading(boolean loading) {
        // Setting the same state again does nothing, so a footer is never added twice or removed
        // when it isn't there.
        if (isLoading == loading) {
            return;
        }
        isLoading = loading;
        if (mListTarget instanceof ListView && mFooterView != null) {
            if (loading) {
                ((ListView) mListTarget).addFooterView(mFooterView);
            } else {
                ((ListView) mListTarget).removeFooterView(mFooterView);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // onLayout runs on every layout pass, so the list is looked up and its listener attached
        // only once.
        if (mListTarget == null) {
            mListTarget = findListView(this);
            if (mListTarget instanceof RecyclerView) {
                ((RecyclerView) mListTarget).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && isAtEnd()) {
                            load();
                        }
                    }
                });
            } else if (mListTarget instanceof AbsListView) {
                ((AbsListView) mListTarget).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // onScroll also fires without a drag, so it loads only while the current
                        // touch has gone up by more than the slop.
                        if (mDownY - mLastY > mTouchSlop && isAtEnd()) {
                            load();
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                mLastY = event.getY();
                // A list too short to scroll: pulling it up still asks for more.
                if (mDownY - mLastY > mTouchSlop && isAtEnd()) {
                    load();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isAtEnd() {
        // canScrollVertically(1) is false when the list can't move further toward its end, which
        // also holds for a list shorter than the view.
        return mListTarget != null && !mListTarget.canScrollVertically(1);
    }

    private void load() {
        if (mOnLoadListener != null && !isLoading && !isRefreshing()) {
            // Marked loading before the listener runs, so scroll callbacks that keep coming during
            // the request start no second load.
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    private static View findListView(View view) {
        // Depth-first in child order: a list deep in an earlier child wins over a later sibling.
        if (view instanceof RecyclerView || view instanceof AbsListView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
