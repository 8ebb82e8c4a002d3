package com.nortavo.kuaidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.fragment.OperationsReturnToMainActivity;

/**
 * Where the shop delivers. SplashActivity opens it when no community is saved (a first choice);
 * MainActivity opens it with data "main" to switch. It leads to the search and to the manual choice.
 */
public class LocationActivity extends BaseActivity implements View.OnClickListener {

    private boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        initActionBar();
        actionBarView.setTitleText("选择小区");
        isFirst = !"main".equals(getIntent().getStringExtra("data"));
        OperationsReturnToMainActivity.setIsFirst(isFirst);
        if (!isFirst) {
            actionBarView.getBack().setVisibility(View.VISIBLE);
        }
        findViewById(R.id.location_search_layout).setOnClickListener(this);
        findViewById(R.id.location_manual_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_search_layout:
                Intent intent = new Intent(this, SearchCityActivity.class);
                if (isFirst) {
                    intent.putExtra("data", "first");
                }
                startActivity(intent);
                break;
            case R.id.location_manual_layout:
                startActivity(new Intent(this, ManualLocationActivity.class));
                break;
            default:
                break;
        }
    }
}
