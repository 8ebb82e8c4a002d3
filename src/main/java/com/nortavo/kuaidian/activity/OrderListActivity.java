/*
 * Hosts two order lists in a ViewPager, with a clickable tab header above it. InitViewPager
 * creates two OrderFragment pages, built with "1" and "2", and init wires each tab to set the
 * pager's current page. Page changes go to MyOnPageChangeListener, which highlights the chosen
 * tab's underline and text color. InitViewPager must run before any tab click, because the click
 * listeners use mPager.
 */
package com.nortavo.kuaidian.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.adapter.FragmentAdapter;
import com.nortavo.kuaidian.fragment.OrderFragment;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class OrderListActivity extends BaseActivity {

    /**
     * This divisor is used in the underline offset calculation in onPageSelected.
     */
    private static final int nTabCnt = 4;
    @ViewInject(R.id.order_processing_tab_layout)
    LinearLayout order_processing_tab_layout;
    @ViewInject(R.id.order_finished_tab_layout)
    LinearLayout order_finished_tab_layout;
    @ViewInject(R.id.order_processing_text)
    TextView mProcessingText;
    @ViewInject(R.id.order_finished_text)
    TextView mFinishedText;
    @ViewInject(R.id.order_processing_line)
    View mProcessingUnderLine;
    @ViewInject(R.id.order_finished_line)
    View mFinishedUnderLine;
    private ViewPager mPager;
    private float offset = 0.0F;
    private int currIndex = 0;
    /**
     * Records the most recently selected page position.
     */
    private int pagecode = 0;
    private OrderFragment inorderview;
    private OrderFragment myorderview;
    private int m_screenW;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ordermanage);
        ViewUtils.inject(this);

        // The pager is built before init so that mPager exists when the tab listeners can first
        // fire.
        InitViewPager();
        init();
    }

    private void init() {

        initActionBar();
        actionBarView.setTitleText("我的订单");
        actionBarView.getBack().setVisibility(View.VISIBLE);
        mProcessingUnderLine.setVisibility(View.VISIBLE);

        // Tab index 1 (the finished tab) maps to page 1, the "2" fragment, and tab index 0 maps to
        // page 0, the "1" fragment.
        order_finished_tab_layout.setOnClickListener(new MyOnClickListener(1));
        order_processing_tab_layout.setOnClickListener(new MyOnClickListener(0));
    }

    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.order_viewpager);
        ArrayList<Fragment> fragmentArray = new ArrayList<Fragment>();
        myorderview = new OrderFragment("1");
        fragmentArray.add(myorderview);
        inorderview = new OrderFragment("2");
        fragmentArray.add(inorderview);

        mPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragmentArray));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());

    }

    /**
     * Holds a fixed page index and moves the pager to that page on click. The pager then reports
     * the change to MyOnPageChangeListener, which updates the tab styling.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int tabIndex) {
            index = tabIndex;
        }

        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            pagecode = position;
            float nStart = 0.0F;
            // The math uses ints, so the division truncates before the result becomes a float. For
            // example, with position 1, currIndex 0 and a width of 1080, nDelta = 1 * 1080 / 4 =
            // 270 and nStart stays 0.
            float nDelta = (position - currIndex) * m_screenW / nTabCnt;
            if (currIndex > 0) {
                nStart = currIndex * m_screenW / nTabCnt;
            }
            if (3 == position) {
                nDelta += 2.0F * offset;
            }
            TranslateAnimation animation = new TranslateAnimation(nStart, nStart + nDelta, 0.0F, 0.0F);
            animation.setFillAfter(true);
            // Only positions 0 and 1 are handled, matching the two pages in the adapter. Each case
            // shows one underline, hides the other and swaps the orange and grey text colors.
            switch (position) {
                case 0:
                    mProcessingUnderLine.setVisibility(View.VISIBLE);
                    mFinishedUnderLine.setVisibility(View.INVISIBLE);
                    mProcessingText.setTextColor(getResources().getColor(R.color.orange_text_ff764c));
                    mFinishedText.setTextColor(getResources().getColor(R.color.color_666666));
                    break;
                case 1:
                    mFinishedUnderLine.setVisibility(View.VISIBLE);
                    mProcessingUnderLine.setVisibility(View.INVISIBLE);
                    mFinishedText.setTextColor(getResources().getColor(R.color.orange_text_ff764c));
                    mProcessingText.setTextColor(getResources().getColor(R.color.color_666666));
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageScrollStateChanged(int arg0) {

        }

    }
}
