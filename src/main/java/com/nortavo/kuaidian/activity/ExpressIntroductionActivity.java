/*
 * Shows a static introduction screen for parcel collection. It binds three contact text views,
 * sets the title and a back button, and loads nothing from the network.
 */
package com.nortavo.kuaidian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

/**
 * 快递介绍
 */
public class ExpressIntroductionActivity extends BaseActivity {
    /**
     * Filled by ViewUtils.inject in onCreate; this class sets no text on these views.
     */
    @ViewInject(R.id.express_intro_contact_name_textview)
    TextView mContactNameTextView;
    @ViewInject(R.id.express_intro_contact_address_textview)
    TextView mContactAddressTextView;
    @ViewInject(R.id.express_intro_contact_phone_textview)
    TextView mContactPhoneTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_introduction);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        initActionBar();
        actionBarView.setTitleText("代收介绍");
        actionBarView.getBack().setVisibility(View.VISIBLE);
    }
}
