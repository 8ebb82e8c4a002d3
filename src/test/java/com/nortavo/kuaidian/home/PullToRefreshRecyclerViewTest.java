/*
 * Checks the pull-to-refresh list control on a bare Activity with no app screen around it. The
 * first test subclasses the control so its header is a BounceLoadingLayout and checks that a
 * three-row adapter is drawn in order; the second keeps mode BOTH on an empty list and checks
 * which end a downward drag picks. Both set a LinearLayoutManager on getRefreshableView(), make
 * the control the content view and idle the main looper before reading or touching it.
 */
package com.nortavo.kuaidian.home;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortavo.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nortavo.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.nortavo.handmark.pulltorefresh.library.internal.BounceLoadingLayout;
import com.nortavo.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.nortavo.kuaidian.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The library control PullToRefreshRecyclerView, with BounceLoadingLayout, showing a list. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshRecyclerViewTest {

    @Test
    public void showsAListUnderABounceHeader() {
        TestSupport.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The anonymous subclass replaces createLoadingLayout so the header is a
        // BounceLoadingLayout, given the mode it is built for and the control's own scroll
        // direction.
        PullToRefreshRecyclerView control = new PullToRefreshRecyclerView(activity, PullToRefreshBase.Mode.PULL_FROM_START) {
            @Override
            protected LoadingLayout createLoadingLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs) {
                return new BounceLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
            }
        };
        final List<String> rows = Arrays.asList("乐事薯片 原味", "奥利奥夹心饼干", "德芙丝滑牛奶巧克力");
        RecyclerView list = control.getRefreshableView();
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each row is a plain TextView; the empty anonymous subclass is needed because
                // RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(rows.get(position));
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
        activity.setContentView(control);
        // Idling runs layout, so all three rows are bound before their texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The texts read from the list must equal the three names in adapter order.
        assertEquals(rows, TestSupport.texts(list));
    }

    @Test
    public void anEmptyListIsPulledFromEitherEnd() {
        TestSupport.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No adapter is set, so the list is empty and sits at both its start and its end.
        PullToRefreshRecyclerView control = new PullToRefreshRecyclerView(activity, PullToRefreshBase.Mode.BOTH);
        control.getRefreshableView().setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(control);
        shadowOf(Looper.getMainLooper()).idle();

        long now = SystemClock.uptimeMillis();
        // A 200 px drag downward, from y 100 to y 300 within 50 ms.
        control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        // With mode BOTH, that downward drag resolves the current mode to PULL_FROM_START.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, control.getCurrentMode());
    }
}
