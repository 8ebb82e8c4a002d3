/*
 * Signs in with phone and password instead of an SMS code. login() checks both fields, posts them
 * to UrlCenter.UNIONLOGIN and, on success, stores the returned token, notifies the server through
 * getMerchantChat, and broadcasts the "loginforyoungtaccountsuccess" action before finishing.
 * LoginActivity listens for that action and finishes as well, so both screens close together.
 */
package com.nortavo.kuaidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.fragment.OperationsReturnToMainActivity;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.StoreInfo;
import com.nortavo.kuaidian.model.TokenBean;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.utils.ValidationUtils;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 青团账号登陆页面
 */
public class LoginForNortavoActivity extends BaseActivity implements View.OnClickListener {
   
    /**
     * Injected by ViewUtils.inject in onCreate; the password is read from the field with the
     * verification-code id.
     */
    @ViewInject(R.id.login_phone_number_edittext)
    private EditText login_phone_number_edittext;
    @ViewInject(R.id.login_veri_code_edittext)
    private EditText login_veri_code_edittext;

    @ViewInject(R.id.login_login_button)
    private Button login_login_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginforyoungt);
        // Must come before init(), which uses the injected button.
        ViewUtils.inject(this);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        initActionBar();
        actionBarView.getBack().setVisibility(View.VISIBLE);
        actionBarView.setTitleText("青团登录");

        login_login_button.setOnClickListener(this);
    }


    /**
     * 登陆
     */
    private void login() {
        // Disabled to block double submits; each validation failure and both network callbacks
        // turn it back on.
        login_login_button.setEnabled(false);
        String phone = login_phone_number_edittext.getText().toString().trim();
        String password = login_veri_code_edittext.getText().toString().trim();
        if (!ValidationUtils.isMobile(phone)) {
            showToastShort("手机号格式不正确");
            login_login_button.setEnabled(true);
        } else if (TextUtils.isEmpty(password)) {
            showToastShort("请输入密码");
            login_login_button.setEnabled(true);
        } else {
            Type type = new TypeToken<BaseModel<TokenBean>>() {
            }.getType();
            HashMap<String, String> paramMap = new HashMap<>();
            // Uses "phone" and "password" as keys, unlike the SMS login's "mobile" and "code".
            paramMap.put("phone", phone);
            paramMap.put("password", password);

            // The map returned for UNIONLOGIN is the one posted.
            paramMap = encryptionForPost(paramMap, UrlCenter.UNIONLOGIN);
            addToRequestQueue(new GsonRequest<>(Request.Method.POST,
                            UrlCenter.UNIONLOGIN, type, paramMap,
                            new Response.Listener<BaseModel<TokenBean>>() {
                                @Override
                                public void onResponse(
                                        BaseModel<TokenBean> beanBaseBean) {
                                    login_login_button.setEnabled(true);
                                    TokenBean tokenBean = beanBaseBean.getData();
                                    // Stored before getMerchantChat, which sends nothing while
                                    // getToken() is null.
                                    setToken(tokenBean.getToken());
                                    setTokenBean(tokenBean);
                                    OperationsReturnToMainActivity.setReturnToMe(true);

                                    StoreInfo storeInfo = (StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_storeinfo");
                                    getMerchantChat(storeInfo.getId());

                                    // The action string must equal LoginActivity's
                                    // LOGINFORYOUNGTACCOUNT for that screen to close.
                                    Intent intent = new Intent("loginforyoungtaccountsuccess");
                                    sendBroadcast(intent);
                                    LoginForNortavoActivity.this.finish();
                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            login_login_button.setEnabled(true);
                            if (TextUtils.isEmpty(error.getMessage())) {
                                showToastShort("网络异常！");
                            } else {
                                showToastShort(error.getMessage());
                            }
                        }
                    }), null);

        }
    }

    /**
     * 通知服务器进出了聊天页面
     * @param mid
     */
    private void getMerchantChat(String mid) {
        // Same request as LoginActivity's version: nothing is sent without a mid or token, and a
        // success is silent here.
        if (mid != null) {
            Type type = new TypeToken<BaseModel>() {
            }.getType();
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("mid", mid);

            if (getToken() != null) {
                paramMap.put("token", getToken());
                paramMap = encryptionForPost(paramMap, UrlCenter.MERCHANT_CHAT);
                addToRequestQueue(new GsonRequest<>(Request.Method.POST,
                                UrlCenter.MERCHANT_CHAT, type, paramMap,
                                new Response.Listener<BaseModel>() {
                                    @Override
                                    public void onResponse(
                                            BaseModel response) {
                                    }
                                }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                showToastShort(error.getMessage());
                            }
                        }), null);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Only the login button has this activity as its listener, so other ids fall through to
        // default.
        switch (v.getId()) {
            case R.id.login_login_button:
                login();
                break;
            default:
                break;
        }
    }
}
