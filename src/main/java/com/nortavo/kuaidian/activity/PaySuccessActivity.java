/*
 * Shows the purchase-success screen and, on creation, broadcasts the finish action that makes
 * PayActivity close itself. The broadcast is confined to this app's package. The order-details
 * link opens OrderDetailsActivity with the order id PayActivity saved in shared preferences, then
 * closes this screen.
 */
package com.nortavo.kuaidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "PaySuccessActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        ViewUtils.inject(this);
        // orderId stays empty when the extra is missing. The details link does not use it and
        // reads preferences instead.
        if (getIntent().getStringExtra("data") != null) {
            orderId = getIntent().getStringExtra("data");
        }
        init();
        Intent intent = new Intent();
        // Must match PayActivity's receiver filter, which is built from its simple class name plus
        // finish.
        intent.setAction(PayActivity.class.getSimpleName() + "finish");
        // setPackage limits delivery to receivers inside this app package.
        intent.setPackage("com.nortavo.kuaidian");
        sendBroadcast(intent);
    }

    @ViewInject(R.id.pay_success_share_friends_button)
    private Button pay_success_share_friends_button;

    @ViewInject(R.id.pay_success_share_timeline_button)
    private Button pay_success_share_timeline_button;
    @ViewInject(R.id.pay_success_view_order_details_textview)
    private TextView pay_success_view_order_details_textview;
    private String orderId = "";

    private void init() {
        initActionBar();
        actionBarView.setTitleText("购买成功");
        actionBarView.getBack().setVisibility(View.VISIBLE);
        pay_success_share_friends_button.setOnClickListener(this);
        pay_success_share_timeline_button.setOnClickListener(this);
        pay_success_view_order_details_textview.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_success_view_order_details_textview:
                Intent intent = new Intent(this, OrderDetailsActivity.class);
                Log.e(TAG, "orderid == " + SharedPreferencesUtil.getPreferences(QsdApplication.getInstance().getApplicationContext(), "qingsongdian", "sharedpreferences_pay_orderid"));
                // Reads the id written by PayActivity.requestPayPram, so it reflects the most
                // recent order a pay request was sent for.
                intent.putExtra("data", SharedPreferencesUtil.getPreferences(QsdApplication.getInstance().getApplicationContext(), "qingsongdian", "sharedpreferences_pay_orderid").toString());
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
