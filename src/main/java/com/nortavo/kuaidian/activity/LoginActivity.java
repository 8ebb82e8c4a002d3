/*
 * Runs the SMS-code login screen. Typing into the phone field recolours the send-code button.
 * Tapping that button checks the number and asks SMSSDK for a code, and the SDK's EventHandler
 * reports back through two Handlers that run their work on the activity's thread. login() posts
 * phone and code to UrlCenter.LOGIN; on success it stores the token, seeds two default chat
 * contacts in memory and in UserDao, notifies the server through getMerchantChat and finishes. A
 * BroadcastReceiver registered in onCreate and removed in onDestroy lets a login done elsewhere
 * close this screen too, either with token extras or with only the success action that
 * LoginForNortavoActivity sends.
 */
package com.nortavo.kuaidian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.applib.controller.HXSDKHelper;
import com.nortavo.kuaidian.Constant;
import com.nortavo.kuaidian.Manifest;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.customerview.SendValidationButton;
import com.nortavo.kuaidian.db.UserDao;
import com.nortavo.kuaidian.fragment.OperationsReturnToMainActivity;
import com.nortavo.kuaidian.im.DemoHXSDKHelper;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.StoreInfo;
import com.nortavo.kuaidian.model.TokenBean;
import com.nortavo.kuaidian.model.User;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.utils.ValidationUtils;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.util.LogUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "LoginActivity";

    @ViewInject(R.id.login_send_code_button)
    private SendValidationButton login_send_code_button;

    /**
     * Created with the activity so that onDestroy unregisters the same instance that onCreate
     * registered.
     */
    private MessageReceiver messageReceiver = new MessageReceiver();
    /**
     * Action that LoginForNortavoActivity broadcasts after its own login succeeds; the value must
     * match the string it sends, and receiving it only finishes this screen.
     */
    private final String LOGINFORYOUNGTACCOUNT = "loginforyoungtaccountsuccess";
    /**
     * Action whose broadcast carries the token extras that the receiver turns into a TokenBean.
     */
    private final String LOGINFORYOUNGTAPP = "com.groupbuy.nortavo.SIGNLOGIN";

    @ViewInject(R.id.login_phone_number_edittext)
    private EditText login_phone_number_edittext;
    @ViewInject(R.id.login_phonenumclear_iv)
    private ImageView login_phonenumclear_iv;
    @ViewInject(R.id.login_veri_code_edittext)
    private EditText login_veri_code_edittext;
    @ViewInject(R.id.login_login_button)
    private Button login_login_button;
    @ViewInject(R.id.login_foryoungt_tv)
    private TextView login_foryoungt_tv;

    private TextView mSendVoiceCodeTextView;

    private LinearLayout layoutVoiceVer;
    private long allTime = 10;
    /**
     * Message code shared by the SMS callback and onClick to ask handler to start the button's
     * tick.
     */
    private final int countdown = 1;
    private long time = 1000;
    /**
     * Created on the activity's thread, so startTickWork runs there whichever thread posts the
     * countdown message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case countdown:
                    login_send_code_button.startTickWork();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Marks a message whose obj is an SMS error description; errorHandler ignores any other code.
     */
    private final int ERRORCODE = 1001;
    // 在主线程中提示短信 SDK 返回的错误描述
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ERRORCODE) {
                // obj is always a non-empty String here, because sendMsgForSdk only posts when the
                // parsed description is non-empty.
                showToastShort(msg.obj.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run before init(), which dereferences the injected views.
        ViewUtils.inject(this);
        init();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_NEWMESSAGE);
        intentFilter.addAction(LOGINFORYOUNGTACCOUNT);
        intentFilter.addAction(LOGINFORYOUNGTAPP);
        // Passing a broadcast permission means only senders holding SIGNLOGIN reach this receiver;
        // all three actions share that rule.
        registerReceiver(messageReceiver, intentFilter, Manifest.permission.SIGNLOGIN, null);
    }

    /**
     * 初始化
     */
    private void init() {
        initActionBar();
        // actionBarView is only set up by initActionBar, so this line must follow it.
        actionBarView.getBack().setVisibility(View.VISIBLE);
        actionBarView.setTitleText("登录");
        login_foryoungt_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        login_foryoungt_tv.getPaint().setAntiAlias(true);//抗锯齿
        // Starts in the grey style that setVerCodeBtStatus(false) also applies.
        login_send_code_button.setTextColor(getResources().getColor(R.color.t999999));
        login_foryoungt_tv.setOnClickListener(this);
        login_login_button.setOnClickListener(this);
        login_phonenumclear_iv.setOnClickListener(this);

        login_send_code_button.setListener(new SendValidationButton.SendValidateButtonListener() {
            @Override
            public void onClickSendValidateButton() {
                // Trimmed so stray spaces around the number don't fail isMobile.
                String phoneNum = login_phone_number_edittext.getText().toString().trim();
                if (ValidationUtils.isMobile(phoneNum)) {
                    sendMsgForSdk(phoneNum);
                } else {
                    Toast.makeText(LoginActivity.this, "手机号格式不正确！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onTick() {

            }

        });

        login_phone_number_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the styling depends on length; the real check is isMobile at tap time. For
                // example "1380013" (7 characters) greys the button, while any 11th character
                // brightens it even if the number later fails validation.
                if (s.length() < 11) {
                    setVerCodeBtStatus(false);
                } else {
                    setVerCodeBtStatus(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Changes only background and text colour and never enables or disables the button, so taps
     * still reach onClickSendValidateButton.
     */
    private void setVerCodeBtStatus(boolean alowClick) {
        if (alowClick) {
            login_send_code_button.setBackgroundResource(R.drawable.shape_addcart);
            login_send_code_button.setTextColor(getResources().getColor(R.color.whole_color));
        } else {
            login_send_code_button.setBackgroundResource(R.drawable.shape_tededed_radius5);
            login_send_code_button.setTextColor(getResources().getColor(R.color.t999999));
        }
    }

    /**
     * 登陆
     */
    private void login() {
        // Disabled at once to block double submits; every exit path (both validation failures and
        // both network callbacks) turns it back on.
        login_login_button.setEnabled(false);
        String phone = login_phone_number_edittext.getText().toString().trim();
        String code = login_veri_code_edittext.getText().toString().trim();
        if (!ValidationUtils.isMobile(phone)) {
            showToastShort("手机号格式不正确");
            login_login_button.setEnabled(true);
        } else if (TextUtils.isEmpty(code)) {
            showToastShort("请输入验证码");
            login_login_button.setEnabled(true);
        } else {
            Type type = new TypeToken<BaseModel<TokenBean>>() {
            }.getType();
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("mobile", phone);
            paramMap.put("code", code);

            // The map returned for the login URL is the one that gets posted, replacing the plain
            // phone/code map.
            paramMap = encryptionForPost(paramMap, UrlCenter.LOGIN);
            addToRequestQueue(new GsonRequest<>(Request.Method.POST,
                            UrlCenter.LOGIN, type, paramMap,
                            new Response.Listener<BaseModel<TokenBean>>() {
                                @Override
                                public void onResponse(
                                        BaseModel<TokenBean> beanBaseBean) {
                                    login_login_button.setEnabled(true);
                                    TokenBean tokenBean = beanBaseBean.getData();
                                    // Token and bean are stored first because getMerchantChat
                                    // below only sends its request when getToken() is non-null.
                                    setToken(tokenBean.getToken());
                                    setTokenBean(tokenBean);
                                    initializeContacts();
                                    OperationsReturnToMainActivity.setReturnToMe(true);

                                    // The store id read from the "qingsongdian" preferences
                                    // decides the request; getMerchantChat sends nothing when the
                                    // id is null.
                                    StoreInfo storeInfo = (StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_storeinfo");
                                    getMerchantChat(storeInfo.getId());

                                    // Finishes without waiting for the merchant-chat request,
                                    // whose callbacks are independent of this screen.
                                    finish();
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
     * Holds the one SMS callback currently registered; sendMsgForSdk swaps it and onDestroy
     * removes it.
     */
    private EventHandler eh;

    /**
     * 发送短信
     *
     * @param phoneNum
     */
    private void sendMsgForSdk(String phoneNum) {
        Log.e(TAG, "send == " + phoneNum);
        SMSSDK.getVerificationCode("86", phoneNum);
        // Drops the handler from an earlier send before registering a new one, so repeated taps
        // leave one handler per result instead of several.
        if (eh != null) {
            SMSSDK.unregisterEventHandler(eh);
        }
        eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Of the completed events, only a finished get-code starts the countdown; a
                // finished submit does nothing.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        Message message = new Message();
                        message.what = countdown;
                        handler.sendMessage(message);
                    }
                } else {
                    Log.e(TAG, "error == ");
                    // A failure's data is read as a Throwable whose message is JSON with a
                    // "description" field; if parsing throws, description stays empty and no toast
                    // appears.
                    String description = "";
                    LogUtils.e("SMSSDK result data == " + data.toString());
                    try {
                        LogUtils.e("SMSSDK result Throwable == " + ((Throwable) data).getMessage());
                        LogUtils.e("SMSSDK result Throwable111 == " + ((Throwable) data).getCause());
                        JSONObject jsonObject = new JSONObject(((Throwable) data).getMessage());
                        description = jsonObject.getString("description");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The toast goes through errorHandler so it is shown on the activity's thread.
                    if (!TextUtils.isEmpty(description)) {
                        Message msg = Message.obtain();
                        msg.obj = description;
                        msg.what = ERRORCODE;
                        errorHandler.sendMessage(msg);
                    }

                    ((Throwable) data).printStackTrace();
                    ((Throwable) data).printStackTrace();
                }
            }
        };
        SMSSDK.registerEventHandler(eh);
    }

    /**
     * 初始化联系人
     */
    private void initializeContacts() {
        // Keys each entry by its username so the map holds exactly two users: the
        // application-and-notify entry and the robot. The same set goes to the in-memory contact
        // list and to the database, so both start out alike.
        Map<String, User> userlist = new HashMap<String, User>();
        // 添加user"申请与通知"
        User newFriends = new User();
        newFriends.setUsername(Constant.NEW_FRIENDS_USERNAME);
        String strChat = getResources().getString(
                R.string.Application_and_notify);
        newFriends.setNick(strChat);

        userlist.put(Constant.NEW_FRIENDS_USERNAME, newFriends);

        // 添加"Robot"
        User robotUser = new User();
        String strRobot = getResources().getString(R.string.robot_chat);
        robotUser.setUsername(Constant.CHAT_ROBOT);
        robotUser.setNick(strRobot);
        robotUser.setHeader("");
        userlist.put(Constant.CHAT_ROBOT, robotUser);

        // 存入内存
        ((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
        // 存入db
        UserDao dao = new UserDao(LoginActivity.this);
        List<User> users = new ArrayList<User>(userlist.values());
        dao.saveContactList(users);
    }

    /**
     * 通知服务器进出了聊天页面
     *
     * @param mid
     */
    private void getMerchantChat(String mid) {
        // Sends mid and the stored token to MERCHANT_CHAT; nothing is sent when mid or the token
        // is null, and a success only logs.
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
                                        Log.e(TAG, "notify server enter the store");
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

    /**
     * 新消息广播接收者
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e("receive action == " + intent.getAction());
            // For the token action, all three extras must be present; they become a TokenBean, and
            // the same steps as a normal login success follow, except that no contacts are seeded.
            if (LOGINFORYOUNGTAPP.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    String token = bundle.get("sign_login_token").toString();
                    String mob_id = bundle.get("sign_login_mob_id").toString();
                    String mob_pw = bundle.get("sign_login_mob_pw").toString();

                    TokenBean tokenBean = new TokenBean(token, mob_id, mob_pw);
                    setToken(tokenBean.getToken());
                    setTokenBean(tokenBean);
                    OperationsReturnToMainActivity.setReturnToMe(true);

                    StoreInfo storeInfo = (StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_storeinfo");
                    getMerchantChat(storeInfo.getId());

                    LoginActivity.this.finish();
                }
            } else if (LOGINFORYOUNGTACCOUNT.equals(intent.getAction())) {
                LogUtils.e("receive action == 123123123123");
                LoginActivity.this.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the SMS handler is removed as well so it cannot
        // post to this finished activity.
        unregisterReceiver(messageReceiver);
        if (eh != null) {
            SMSSDK.unregisterEventHandler(eh);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_send_code_button:
                allTime = 10;
                Message message = new Message();
                message.what = countdown;
                handler.sendMessage(message);
                break;
            case R.id.login_login_button:
                login();
                break;
            case R.id.login_phonenumclear_iv:
                // Clearing the field fires onTextChanged with length 0, which greys the send-code
                // button.
                login_phone_number_edittext.setText("");
                break;
            case R.id.login_foryoungt_tv:
                loginForNortavoAccount();
                break;
            default:
                break;
        }
    }

    /**
     * 青团登录
     */
    private void loginForNortavoApp() {
        // Sends a SIGNLOGIN broadcast, then launches the named package with this app's package
        // under "sign_login_tag". If that package is not installed, getLaunchIntentForPackage
        // returns null and nothing starts. NO_HISTORY keeps the launched activity out of the back
        // stack.
        Intent signIntent = new Intent("com.nortavo.kuaidian.SIGNLOGIN");
        signIntent.putExtra("text", "test");
        sendBroadcast(signIntent);
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.groupbuy.qingtuan");
        if (intent != null) {
            intent.putExtra("sign_login_tag", "com.nortavo.kuaidian");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
    }

    /**
     * 青团账号登录
     */
    private void loginForNortavoAccount() {
        // That screen's success broadcast (LOGINFORYOUNGTACCOUNT) makes the receiver here finish
        // this screen too.
        openActivity(LoginForNortavoActivity.class);
    }
}
