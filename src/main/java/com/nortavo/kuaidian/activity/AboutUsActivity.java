/*
 * Shows the about screen, with a back button and a line that joins the app-name string and the
 * application version.
 */
package com.nortavo.kuaidian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.utils.CommonUtils;

public class AboutUsActivity extends BaseActivity {

    private TextView about_appname_version_textview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // The layout must be set first, because init looks up its views by id.
        init();
    }

    private void init() {
        initActionBar();
        actionBarView.setTitleText("关于");
        actionBarView.getBack().setVisibility(View.VISIBLE);

        about_appname_version_textview = (TextView) findViewById(R.id.about_appname_version_textview);
        // The text is the resource string, one space, then the version string from CommonUtils.
        about_appname_version_textview.setText(getResString(R.string.about_appname_version) + " " + CommonUtils.getApplicationVersion(AboutUsActivity.this, false));
    }
}
