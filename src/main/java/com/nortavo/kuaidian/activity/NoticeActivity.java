/*
 * Shows the notice text from the "notice" extra under a fixed title with the back button visible;
 * a missing extra leaves the text view empty.
 */
package com.nortavo.kuaidian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortavo.kuaidian.R;

/** The store notice that HomeFragment passes as extra "notice". */
public class NoticeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        initActionBar();
        actionBarView.setTitleText("小店公告");
        actionBarView.getBack().setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.notice_textview)).setText(getIntent().getStringExtra("notice"));
    }
}
