/*
 * Shows a web page whose address and title arrive as intent extras. A non-empty "title" shows the
 * action bar with that text, and an empty or missing one hides the bar. JavaScript and zoom are
 * enabled, and a WebViewClient keeps followed links inside this view.
 */
package com.nortavo.kuaidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortavo.kuaidian.R;

public class WebViewActivity extends BaseActivity {

    private WebView webHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webHelp= (WebView) findViewById(R.id.web_view);

        initActionBar();
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");

        if(TextUtils.isEmpty(title)){
            actionBarView.setVisibility(View.GONE);
            actionBarView.setTitleText("青团快店");
        }else{
            actionBarView.setVisibility(View.VISIBLE);
            actionBarView.setTitleText(title);
        }
        actionBarView.getBack().setVisibility(View.VISIBLE);

        // Pages that rely on scripts or pinch zoom depend on these three settings being applied
        // before they are used.
        webHelp.getSettings().setJavaScriptEnabled(true);
        webHelp.getSettings().setSupportZoom(true);
        webHelp.getSettings().setBuiltInZoomControls(true);

        webHelp.loadUrl(url);
        webHelp.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
