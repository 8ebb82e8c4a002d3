/*
 * Lets the user pick one of the payment types an order allows and starts that payment through the
 * matching SDK. The order arrives as a CommitOrderInfo extra. init turns its pay_type maps into
 * the PayType list shown in the RecyclerView. payTag holds the current choice and is written both
 * by list taps and by the three fixed layouts. The pay button posts order id, type and token to
 * UrlCenter.PAY, and the reply goes to IWXAPI, to PayTask on a worker thread, or to UPPayAssistEx
 * through payHandler. Success from payHandler or onActivityResult opens PaySuccessActivity, whose
 * finish broadcast also reaches customBroadcast here.
 */
package com.nortavo.kuaidian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.nortavo.alipay.Result;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.adapter.PayTypeAdapter;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.customerview.SyLinearLayoutManager;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.CommitOrderInfo;
import com.nortavo.kuaidian.model.PayData;
import com.nortavo.kuaidian.model.PayKey;
import com.nortavo.kuaidian.model.PayParams;
import com.nortavo.kuaidian.model.PayType;
import com.nortavo.kuaidian.model.PayUrlParamsObject;
import com.nortavo.kuaidian.utils.CommonUtils;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;
import com.nortavo.kuaidian.widget.RecyclerItemClickListener;
import com.nortavo.kuaidian.wxapi.MD5;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of payTag, also sent as pay_type. The same strings appear as literals in
     * initPaytypeParams, onClick and selectPayType, so a change here must be repeated there.
     */
    private static final String PAYTYPE_WXPAY = "wxpay";
    private static final String PAYTYPE_UNION = "unionpay";
    private static final String PAYTYPE_ALIPAY = "alipay";
    @ViewInject(R.id.pay_recyclerview)
    RecyclerView pay_recyclerview;
    private PayTypeAdapter payTypeAdapter;
    private CommitOrderInfo commitOrderInfo;
    private ArrayList<String> payList;
    /**
     * Current payment choice. It stays at wxpay when the order offers no known type, but the pay
     * button then refuses to send anything.
     */
    private String payTag = "wxpay";
    @ViewInject(R.id.pay_wxpay_layout)
    RelativeLayout pay_wxpay_layout;
    @ViewInject(R.id.pay_alipay_layout)
    RelativeLayout pay_alipay_layout;
    @ViewInject(R.id.pay_pay_button)
    Button pay_pay_button;
    /**
     * Types the order both enables and this screen knows, in server order. The adapter is built
     * over this list before init fills it.
     */
    private ArrayList<PayType> payTypeArrayList = new ArrayList<>();

    @ViewInject(R.id.pay_alipay_select_imageview)
    ImageView pay_alipay_select_imageview;
    @ViewInject(R.id.pay_wxpay_select_imageview)
    ImageView pay_wxpay_select_imageview;
    @ViewInject(R.id.pay_union_select_imageview)
    ImageView pay_union_select_imageview;
    @ViewInject(R.id.pay_union_layout)
    private RelativeLayout pay_union_layout;
    /**
     * Display name and icon for each known type. A type absent from paytypename is dropped by
     * addSuuportPayType.
     */
    private HashMap<String, String> paytypename = new HashMap<>();
    private HashMap<String, Integer> paytypeicon = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ViewUtils.inject(this);
        // init dereferences commitOrderInfo, so starting this activity without a CommitOrderInfo
        // under data makes init throw.
        commitOrderInfo = (CommitOrderInfo) getIntent().getSerializableExtra("data");
        init();
        //注册广播监听
        IntentFilter filter = new IntentFilter();
        // The action is the simple class name plus finish. PaySuccessActivity builds the same
        // string from PayActivity.class, so the two must stay in step.
        filter.addAction(getClass().getSimpleName() + "finish");
        registerReceiver(customBroadcast, filter);
        // Created after init. It is first used in requestPayPram, which only runs from a click
        // after onCreate has returned.
        api = WXAPIFactory.createWXAPI(
                this, "YOUR_WX_APP_ID");
    }

    private void init() {
        initActionBar();
        // Must run before the pay_type loop below, because addSuuportPayType keeps only types
        // already present in paytypename.
        initPaytypeParams();
        actionBarView.getBack().setVisibility(View.VISIBLE);
        actionBarView.setTitleText(getResources().getString(R.string.pay));
        pay_wxpay_layout.setOnClickListener(this);
        pay_alipay_layout.setOnClickListener(this);
        pay_pay_button.setOnClickListener(this);
        pay_union_layout.setOnClickListener(this);
        pay_recyclerview.setLayoutManager(new SyLinearLayoutManager(this));
        payTypeAdapter = new PayTypeAdapter(this, payTypeArrayList);
        pay_recyclerview.setAdapter(payTypeAdapter);
        // A tap on a list row switches payTag to that row's type and moves the check mark in the
        // adapter.
        pay_recyclerview.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                payTag = payTypeArrayList.get(position).getType();
                payTypeAdapter.setCheacked(payTypeArrayList.get(position));
            }
        }));

        HashMap[] pay_type = commitOrderInfo.getPay_type();
        if (null != pay_type && pay_type.length > 1) {
            Log.e("pay_type", "" + pay_type[1]);
        }
        LinkedHashMap<String, Boolean> sortPayType = new LinkedHashMap<>();

        // The server sends pay_type as an array of maps from type to enabled flag. putAll merges
        // them in order: a repeated key takes its last value but keeps the position where it first
        // appeared. For example, [{wxpay:true},{alipay:false,unionpay:true}] yields the list
        // wxpay, then unionpay.
        if (null != pay_type && pay_type.length > 0) {
            for (HashMap<String, Boolean> payTypeMap : pay_type) {
                sortPayType.putAll(payTypeMap);
            }


            Object[] keys = sortPayType.keySet().toArray();
            for (int keyIndex = 0; keyIndex < keys.length; keyIndex++) {
                // Only types flagged true are offered.
                if ((boolean) sortPayType.get(keys[keyIndex].toString())) {
                    addSuuportPayType(keys[keyIndex].toString());
                }
            }
        }

        initSupportPayType();

    }

    /**
     * 初始化PayType
     */
    private void initSupportPayType() {
        // With an empty list nothing is checked and payTag keeps its previous value.
        if (payTypeArrayList.size() > 0) {
            payTag = payTypeArrayList.get(0).getType();
            payTypeAdapter.setCheacked(payTypeArrayList.get(0));
        }
    }

    /**
     * 初始化支付类型及对应的名称和图标资源
     */
    private void initPaytypeParams() {
        paytypename.put("wxpay", getResString(R.string.pay_wxpay));
        paytypename.put("alipay", getResString(R.string.pay_alipay));
        paytypename.put("unionpay", getResString(R.string.pay_union));

        paytypeicon.put("wxpay", R.mipmap.wxpay);
        paytypeicon.put("alipay", R.mipmap.alipay);
        paytypeicon.put("unionpay", R.drawable.pay_unionpay);
    }

    /**
     * 若是paytype有效，则将对应的支付类型信息填充到payTypeArrayList当中
     *
     * @param paytype
     */
    private void addSuuportPayType(String paytype) {
        // Unknown types are skipped, so a server type with no name here never shows. The icon
        // comes from paytypeicon under the same key, so both maps must list each type.
        if (paytypename.get(paytype) != null) {
            PayType payType = new PayType();
            payType.setType(paytype);
            payType.setTypeName(paytypename.get(paytype));
            payType.setTypeIcon(paytypeicon.get(paytype));
            payTypeArrayList.add(payType);
        }
    }

    private void requestPayPram() {
        // By default the reply is read as PayData<PayKey>, whose getPayKey yields one string. For
        // wxpay this is switched below to PayUrlParamsObject, whose getPayKey yields a full
        // PayParams.
        Type type = new TypeToken<BaseModel<PayData<PayKey>>>() {
        }.getType();
        HashMap<String, String> mapPrams = new HashMap<>();
        mapPrams.put("order_id", commitOrderInfo.getOrder_id());
        mapPrams.put("pay_type", payTag);
        // Without a token nothing is sent and the click ends silently.
        if (getToken() != null) {
            mapPrams.put("token", getToken());
            if (payTag.equals(PAYTYPE_WXPAY)) {
                //判断当前版本是否支持api
                int wxSdkVersion = api.getWXAppSupportAPI();
                // When the installed app reports a supported API level below this threshold, a
                // dialog is shown and no request is made.
                if (wxSdkVersion < 570425345) {
                    CommonUtils.showMsgDialog(this, "当前版本不支持微信支付！");
                    return;
                }
                type = new TypeToken<BaseModel<PayData<PayUrlParamsObject>>>() {
                }.getType();
            }
            // The map is replaced by what encryptionForPost returns for UrlCenter.PAY, so every
            // parameter must be put before this line.
            mapPrams = encryptionForPost(mapPrams, UrlCenter.PAY);
            // Saves the order id under sharedpreferences_pay_orderid in the qingsongdian
            // preferences before the request is queued. PaySuccessActivity reads this key for its
            // order-details link, and the write happens even if payment later fails.
            SharedPreferencesUtil.putPreferences(QsdApplication.getInstance().getApplicationContext(), "qingsongdian", "sharedpreferences_pay_orderid", commitOrderInfo.getOrder_id());
            // The two requests differ only in reply type and handling, because wxpay needs the
            // structured PayParams rather than a single key string.
            if (payTag.equals(PAYTYPE_WXPAY)) {
                addToRequestQueue(new GsonRequest<BaseModel<PayData<PayUrlParamsObject>>>(Request.Method.POST, UrlCenter.PAY, type, mapPrams, new Response.Listener<BaseModel<PayData<PayUrlParamsObject>>>() {
                    @Override
                    public void onResponse(BaseModel<PayData<PayUrlParamsObject>> response) {
                        PayData<PayUrlParamsObject> payData = response.getData();
                        PayParams payParams = payData.getPay_url_params().getPayKey();
                        Log.e("wxpay", "wxpaywxpay");
                        if (payTag.equals(PAYTYPE_WXPAY)) {
                            // Hands every PayParams field to sendPayReq in that method's parameter
                            // order.
                            sendPayReq(payParams.getAppid(), payParams.getPartnerid(), payParams.getPackage_value(), payParams.getNoncestr(), payParams.getPrepayid(), payParams.getTimestamp(), payParams.getSign());
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(PayActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }), null);
            } else {
                addToRequestQueue(new GsonRequest<BaseModel<PayData<PayKey>>>(Request.Method.POST, UrlCenter.PAY, type, mapPrams, new Response.Listener<BaseModel<PayData<PayKey>>>() {
                    @Override
                    public void onResponse(BaseModel<PayData<PayKey>> response) {
                        PayData<PayKey> payData = response.getData();
                        PayKey payKeyObj = payData.getPay_url_params();
                        // payTag is read again when the reply arrives, so the branch taken follows
                        // the choice current at that moment.
                        switch (payTag) {
                            case PAYTYPE_ALIPAY:
                                Log.e("payKey", "" + payKeyObj.getPayKey());
                                // The reply's payAction must equal the chosen type; otherwise the
                                // reply is ignored without any message.
                                if (payData.getPayAction().equals(payTag)) {
                                    aliPay(payKeyObj.getPayKey());
                                }
                                break;
                            case PAYTYPE_UNION:
                                String unionpay = payKeyObj.getPayKey();
                                // The union flow needs a non-empty key. It is posted to payHandler
                                // as the transaction number rather than started here.
                                if (payData.getPayAction().equals(payTag) && !TextUtils.isEmpty(unionpay)) {
                                    Message msg = Message.obtain();
                                    msg.obj = unionpay;
                                    msg.what = PayActivity.UNION_SDK_PAY_FLAG;
                                    payHandler.sendMessage(msg);
                                } else {
                                    showToastShort(getResString(R.string.notSupportPayType));
                                }
                                break;
                        }
                        if (payTag.equals(PAYTYPE_ALIPAY)) {

                        } else if (payTag.equals(PAYTYPE_WXPAY)) {

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley failure only shows its message in a toast; payTag and the
                        // saved order id are left as they are.
                        Toast.makeText(PayActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }), null);
            }
        }


    }

    //阿里支付请求处理

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void aliPay(String pay_url) {
        try {
            // trim throws on a null pay_url, and the catch turns that into a pay-failed dialog.
            // Failures inside the worker thread fall outside this try.
            String orderInfo = pay_url.trim();

            // PayTask.pay blocks until the payment finishes, so it runs on a new thread. The
            // result string travels back through payHandler, whose handleMessage runs on the main
            // thread where the activity created it.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(PayActivity.this);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(orderInfo);

                    Message msg = new Message();
                    msg.what = ALIPAY_SDK_PAY_FLAG;
                    msg.obj = result;
                    payHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            CommonUtils.showMsgDialog(this, getString(R.string.payfail));
        }
    }

    // 银联支付请求处理

    public final static int UNION_SDK_PAY_FLAG = 1201;
    /**
     * what codes understood by payHandler; each case in handleMessage keys off one of these.
     */
    public final static int ALIPAY_SDK_PAY_FLAG = 1301;
    public final static int ALIPAY_SDK_CHECK_FLAG = 1302;


    /**
     * Every message first closes the progress dialog, then dispatches on what.
     */
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProgressDialog();
            switch (msg.what) {
                case UNION_SDK_PAY_FLAG: {
                    // A missing or empty transaction number shows a network-error dialog instead
                    // of starting the union payment.
                    if (null != msg.obj && ((String) msg.obj).length() != 0) {
                        String tn = (String) msg.obj;
                        // Starts the union payment UI in mode mMode; its outcome comes back
                        // through the -1 branch of onActivityResult.
                        UPPayAssistEx.startPay(PayActivity.this, null, null, tn, mMode);
                    } else {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(PayActivity.this);
                        builder.title(getResString(R.string.errortip));
                        builder.content(getResString(R.string.netError));
                        builder.negativeText(getResString(R.string.confirm)).show();
                    }
                    break;
                }
                case ALIPAY_SDK_PAY_FLAG: {
                    String resultInfo = (String) msg.obj;
                    // Result parses the SDK's result string. Only resultStatus is used, and it is
                    // matched as a string.
                    Result resultObj = new Result(resultInfo);
                    String resultStatus = resultObj.resultStatus;
                    switch (resultStatus) {
                        // Same navigation as paySuccess, preceded by a dialog. finish closes this
                        // screen after PaySuccessActivity has been started.
                        case "9000":
                            //9000	订单支付成功
                            CommonUtils.showMsgDialog(PayActivity.this, "9000" + getString(R.string.paysuccess));
                            Intent intent = new Intent();
                            intent.setClass(PayActivity.this, PaySuccessActivity.class);
                            intent.putExtra("data", commitOrderInfo.getOrder_id());
                            startActivity(intent);
                            finish();
                            break;
                        case "8000":
                            //8000	正在处理中
                            CommonUtils.showMsgDialog(PayActivity.this, "8000" + getString(R.string.pay_running));
                            break;
                        case "6001":
                            //6001	用户中途取消
                            CommonUtils.showMsgDialog(PayActivity.this, getString(R.string.pay_cancel));
                            break;
                        case "6002":
                            //6002	网络连接出错
                            CommonUtils.showMsgDialog(PayActivity.this, getString(R.string.net_broken));
                            break;
                        default:
                            // Codes not listed above show the raw status before the failure text.
                            CommonUtils.showMsgDialog(PayActivity.this, resultStatus + getString(R.string.payfail));
                            break;
                    }
                    break;
                }
                case ALIPAY_SDK_CHECK_FLAG: {
                    CommonUtils.showMsgDialog(PayActivity.this, getString(R.string.checkedresult) + msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

    //微信支付请求处理

    private IWXAPI api;// IWXAPI 是第三方app和微信通信的openapi接口

    /**
     * Copies the server-provided fields unchanged into a PayReq, including sign, so no signature
     * is computed on this path.
     */
    private void sendPayReq(String appId, String paterner, String pakage, String nonceStr, String prepayId, String timeStap, String sign) {
        Log.e("wxpay", "sendPayReq");
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = paterner;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStap;
        req.packageValue = pakage;
        req.sign = sign;

        // sendReq only dispatches the request; the payment result is not read in this method.
        api.sendReq(req);

        HashMap<String, String> map = new HashMap<>();
        map.put("appid", req.appId);
        map.put("partnerid", req.partnerId);
        map.put("prepayid", req.prepayId);
        map.put("noncestr", req.nonceStr);
        map.put("timestamp", req.timeStamp);
        map.put("packagevalue", "Sign=WXPay");
        Log.e("wxpay", "appId == " + req.appId);
        Log.e("wxpay", "partnerId == " + req.partnerId);
        Log.e("wxpay", "prepayId == " + req.prepayId);
        Log.e("wxpay", "nonceStr == " + req.nonceStr);
        Log.e("wxpay", "timeStamp == " + req.timeStamp);
        Log.e("wxpay", "packageValue == " + req.packageValue);
        Log.e("wxpay", "sign == " + req.sign);
    }

    /**
     * 生成签名
     */
    private static String wxSign(HashMap<String, String> params) {
        String s = CommonUtils.paramSort(params);
        String stringSignTemp = s + "&key=YOUR_WX_API_KEY";
        String sign = MD5.getMessageDigest(stringSignTemp.getBytes()).toUpperCase();
        Log.e("wxpay", "sign == " + sign);
        return sign;
    }

    private String genNonceStr() {
        Random random = new Random();
        return CommonUtils.getMessageDigest(String.valueOf(random.nextInt(10000)), "MD5");
    }

    private long genTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    private String genSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        int i;
        for (i = 0; i < params.size() - 1; i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append(params.get(i).getName());
        sb.append('=');
        sb.append(params.get(i).getValue());

        String sha1 = CommonUtils.getMessageDigest(sb.toString(), "SHA1");
        return sha1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_wxpay_layout:
                selectPayType("wxpay");
                break;
            case R.id.pay_alipay_layout:
                selectPayType("alipay");
                break;
            case R.id.pay_union_layout:
                selectPayType("unionpay");
                break;
            case R.id.pay_pay_button:
                // Pay is refused with a dialog while no supported type exists, so requestPayPram
                // never runs with an unchecked default payTag.
                if (payTypeArrayList.size() > 0) {
                    requestPayPram();
                } else {
                    CommonUtils.showMsgDialog(this, getResString(R.string.noSupportPayType));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mode string handed to UPPayAssistEx.startPay and to verify.
     */
    private final String mMode = "00";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent ends here, so neither branch runs, even for resultCode 200.
        if (data == null) {
            return;
        }

        switch (resultCode) {
            // A result code of 200 leads straight to paySuccess without inspecting data.
            case 200:
                paySuccess();
                break;
            // -1 is the value of Activity.RESULT_OK. The union result is read from the pay_result
            // extra.
            case -1:
                //银联支付回调
                String msg = "";
                /*
                 * 支付控件返回字符串:
				 * success、fail、cancel
				 * 分别代表支付成功，支付失败，支付取消
				 */
                String str = data.getExtras().getString("pay_result");
                // Success with result_data goes through verify before paySuccess. Success without
                // result_data is only reported in the dialog; paySuccess is not called, so this
                // screen stays open.
                if (str.equalsIgnoreCase("success")) {
                    if (data.hasExtra("result_data")) {
                        String result = data.getExtras().getString("result_data");
                        // Malformed result_data raises JSONException, which is swallowed and
                        // leaves msg empty for the dialog below.
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            String sign = resultJson.getString("sign");
                            String dataOrg = resultJson.getString("data");
                            // 此处的verify建议送去商户后台做验签
                            // 如要放在手机端验，则代码必须支持更新证书
                            boolean ret = verify(dataOrg, sign, mMode);
                            if (ret) {
                                // 验证通过后，显示支付结果
                                msg = "支付成功！";
                                paySuccess();
                            } else {
                                // 验证不通过后的处理
                                // 建议通过商户后台查询支付结果
                                msg = "支付失败！";
                            }
                        } catch (JSONException e) {
                        }
                    } else {
                        msg = "支付成功！";
                    }
                } else if (str.equalsIgnoreCase("fail")) {
                    msg = "支付失败！";
                } else if (str.equalsIgnoreCase("cancel")) {
                    msg = "用户取消了支付";
                }
                // Shown for every outcome, including the empty text left by an unrecognised
                // pay_result. It also runs after paySuccess has called finish.
                CommonUtils.showMsgDialog(PayActivity.this, msg);
                break;
        }

    }

    /**
     * 跳转到支付成功界面
     */
    private void paySuccess() {
        // Passes the order id as the data extra and closes this screen, the same steps as the 9000
        // branch of payHandler.
        Intent intent = new Intent();
        intent.setClass(PayActivity.this, PaySuccessActivity.class);
        intent.putExtra("data", commitOrderInfo.getOrder_id());
        startActivity(intent);
        finish();
    }

    /**
     * 验证支付签名，目前总是通过
     */
    private boolean verify(String msg, String sign64, String mode) {
        return true;
    }

    /**
     * 选择支付类型
     *
     * @param payTag
     */
    private void selectPayType(String payTag) {
        // Records the tag even when it matches no case below. All three indicators are cleared
        // first, so at most one shows as selected.
        this.payTag = payTag;
        pay_alipay_select_imageview.setImageResource(R.mipmap.pay_unselected);
        pay_wxpay_select_imageview.setImageResource(R.mipmap.pay_unselected);
        pay_union_select_imageview.setImageResource(R.mipmap.pay_unselected);

        switch (payTag) {
            case "alipay":
                pay_alipay_select_imageview.setImageResource(R.mipmap.pay_selected);
                break;
            case PAYTYPE_WXPAY:
                pay_wxpay_select_imageview.setImageResource(R.mipmap.pay_selected);
                break;
            case PAYTYPE_UNION:
                pay_union_select_imageview.setImageResource(R.mipmap.pay_selected);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 返回键离开时也注销广播；收到结束广播时已注销过
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which the empty catch absorbs.
            unregisterReceiver(customBroadcast);
        } catch (Exception e) {
        }
    }

    protected BroadcastReceiver customBroadcast = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only on the finish action for this class name. The receiver unregisters itself
            // before finishing, so the second attempt in onDestroy lands in its catch.
            if (action.equals(PayActivity.this.getClass().getSimpleName() + "finish")) {
                try {
                    unregisterReceiver(customBroadcast);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        }
    };
}
