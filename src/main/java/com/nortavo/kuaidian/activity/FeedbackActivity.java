/*
 * Shows the feedback layout with a title, a back button and a right-hand "提交" button. Tapping that
 * button only shows a toast; no input is read and no request is sent.
 */
package com.nortavo.kuaidian.activity;

import android.os.Bundle;
import android.view.View;

import com.nortavo.kuaidian.R;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();
    }

    private void init() {
        initActionBar();
        actionBarView.setTitleText("意见反馈");
        actionBarView.getBack().setVisibility(View.VISIBLE);
        actionBarView.setRightBtnText("提交");
        actionBarView.getRightMenu().setVisibility(View.VISIBLE);
        // The click only shows a confirmation toast; nothing is submitted.
        actionBarView.getRightMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToastShort("提交成功");
            }
        });
    }
}
