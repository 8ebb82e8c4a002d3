/*
 * Shows the order confirmation screen for the goods being bought, prefilled from saved contact and
 * store data, and submits the order to the server. init() runs after the @ViewInject fields are
 * bound. It fills the form and the totals, then wires the create button to createOrder() and the
 * delivery row to showSelectTimeDialog(). The time picker stores its choice in deliveryTime as
 * epoch seconds, and createOrder() later sends that as "time". createOrder() checks the form and
 * the store's business hours, then posts a signed request. Quantities in both the totals and the
 * payload come from CartManager, so the goods list and the cart counts must agree.
 */
package com.nortavo.kuaidian.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.CommitOrderInfo;
import com.nortavo.kuaidian.model.CommitOrderModel;
import com.nortavo.kuaidian.model.HotGoods;
import com.nortavo.kuaidian.model.StoreInfo;
import com.nortavo.kuaidian.model.WheelMain;
import com.nortavo.kuaidian.utils.Base64;
import com.nortavo.kuaidian.utils.CommonUtils;
import com.nortavo.kuaidian.utils.JudgeDate;
import com.nortavo.kuaidian.utils.ScreenInfo;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.util.LogUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * 确认订单
 *
 */

public class EditOrderActivity extends BaseActivity {

    /**
     * Tag for the Log.e traces written by the time picker and createOrder().
     */
    private final String TAG = EditOrderActivity.class.getSimpleName();

    /** end姓名 */
    @ViewInject(R.id.editorder_name_textview)
    EditText editorder_name_textview;
    /** end电话 */
    @ViewInject(R.id.editorder_phone_textview)
    EditText editorder_phone_textview;
    /** end小区 */
    @ViewInject(R.id.editorder_community_textview)
    TextView editorder_community_textview;
    /** end 房号 */
    @ViewInject(R.id.editorder_room_textview)
    EditText editorder_room_textview;
    /** end 配送时间布局 */
    @ViewInject(R.id.editorder_delivery_time_layout)
    RelativeLayout editorder_delivery_time_layout;
    /**
     * 可用优惠券
     */
    @ViewInject(R.id.editorder_choosed_coupon_textview)
    TextView editorder_choosed_coupon_textview;

    /** 优惠金额 */
    @ViewInject(R.id.editorder_coupon_price)
    TextView editorder_coupon_price;

    /** end 配送时间 */
    @ViewInject(R.id.editorder_delivery_time_textview)
    TextView editorder_delivery_time_textview;
    /**
     * 留言
     */
    @ViewInject(R.id.editorder_remark_edittext)
    EditText editorder_remark_edittext;

    /** end 商品总价 */
    @ViewInject(R.id.editorder_goods_price)
    TextView editorder_goods_price;
    /** end 运费价格 */
    @ViewInject(R.id.editorder_freight)
    TextView editorder_freight;
    /** end 实付金额 */
    @ViewInject(R.id.editorder_realpay)
    TextView editorder_realpay;
    /** end 创建订单按钮 */
    @ViewInject(R.id.editorder_create_order_button)
    Button editorder_create_order_button;

    /**
     * Goods being ordered: the "data" extra from the launching Intent, or the cart's goods when
     * that extra is missing or empty. init() reads it for the totals and createOrder() reads it
     * for the goods payload.
     */
    private ArrayList<HotGoods> goodsList;

    /**
     * Store record loaded from preferences in init(); it supplies the freight, the free-freight
     * threshold, the business hours and the "mid" id, and both init() and createOrder()
     * dereference it directly.
     */
    StoreInfo storeInfo;
    /**
     * Chosen delivery moment as Unix seconds in text, set only when the picker accepts a time not
     * earlier than now; the empty default means no time was picked, and it is then sent as an
     * empty "time".
     */
    private String deliveryTime = "";  //外卖配送时间

    private static final int CHOOSE_COUPON = 0x1;

    private String mChoosedCouponCode;

    private View.OnClickListener b1Lis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order);
        // Binds the @ViewInject fields, which must happen before init() writes to those views.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        Intent intent =getIntent();
        goodsList = (ArrayList<HotGoods>) intent.getSerializableExtra("data");
        // A missing or empty extra falls back to the cart's goods, so the screen works both for a
        // given list and for the whole cart.
        if (goodsList == null||goodsList.size()<1) {
            goodsList =CartManager.getInstance().getGoods();
        }
        initActionBar();
        actionBarView.setTitleText(getResources().getString(R.string.confirmorder));
        actionBarView.getBack().setVisibility(View.VISIBLE);

        getUserInfo().getUser();

        // Contact name, phone and room are read from the "qingsongdian" preferences and prefilled;
        // the user can still edit them before submitting.
        String name = (String) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(),
                "qingsongdian", "user_contact_name");
        String phone = (String) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(),
                "qingsongdian", "user_contact_phone");
        String room = (String) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(),
                "qingsongdian", "user_contact_room");
        editorder_name_textview.setText(name);
        editorder_phone_textview.setText(phone);
        // Store info and community name come from the same preference store; the community field
        // only displays the stored name.
        storeInfo = (StoreInfo)SharedPreferencesUtil.getPreferences(QsdApplication.getContext(),"qingsongdian",
                "sharedpreferences_storeinfo");
        String commName = (String)SharedPreferencesUtil.getPreferences(QsdApplication.getContext(),"qingsongdian"
                ,"sharedpreferences_communityname");
        editorder_community_textview.setText(commName);
        editorder_room_textview.setText(room);

        // Subtotal is each item's sell price times its count in CartManager, not a count carried
        // by the item: 2 × 3.5 plus 1 × 12 gives 19.0.
        double totalPrice = 0.00;
        for (HotGoods hotGoods1 : goodsList) {
            totalPrice += Double.parseDouble(hotGoods1.getSell_price())*
                                CartManager.getInstance().getGoodsCount(hotGoods1);
        }
        // Freight stays 0 when the store's freight text is empty; otherwise it is parsed from that
        // text.
        double freight = 0.00;
        if(!TextUtils.isEmpty(storeInfo.getFreight())) {
            freight = Double.parseDouble(storeInfo.getFreight());
        }

        // Both labels start at the rounded subtotal with zero freight, and the threshold check
        // below can raise the paid amount.
        editorder_goods_price.setText(String.valueOf(CommonUtils.roundDouble(totalPrice)));
        editorder_realpay.setText(String.valueOf(CommonUtils.roundDouble(totalPrice )));
        editorder_freight.setText("0");
        // 未达到免运费金额时收取运费
        if (totalPrice<CommonUtils.roundDouble(Double.parseDouble(storeInfo.getJfreight()))){
            // With a subtotal of 19.0, a threshold of "20" and freight "3", the check 19.0 < 20
            // holds, so the freight label shows the raw text "3" and the paid amount becomes 22.0.
            // With a subtotal of 20.0 or more, freight stays "0".
            editorder_freight.setText("" +storeInfo.getFreight());
            editorder_realpay.setText(String.valueOf(CommonUtils.roundDouble(totalPrice + freight )));
        }

        editorder_create_order_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createOrder();
            }
        });
        editorder_delivery_time_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectTimeDialog();

            }
        });
    }


    /**
     * Picker helper created anew each time the dialog opens; the confirm button reads the chosen
     * time from it.
     */
    private WheelMain wheelMain;

    /**时间*/
    private int years, months, days, hours, minutes;

    /**
     * Opens a wheel date-time picker preset to the current moment and, on confirm, keeps the
     * picked time only if it is not in the past.
     */
    private void showSelectTimeDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View timepickerview = inflater.inflate(R.layout.timepicker_wheelview, null);
        ScreenInfo screenInfo = new ScreenInfo(EditOrderActivity.this);
        wheelMain = new WheelMain(timepickerview, true);
        wheelMain.screenheight = screenInfo.getHeight();

        // The calendar starts at the current moment. It is replaced only when JudgeDate accepts
        // the millisecond string under the given pattern and dateFormat can parse it, and a parse
        // failure leaves it unchanged.
        String time = System.currentTimeMillis() + "";
        Calendar calendar = Calendar.getInstance();
        if (JudgeDate.isDate(time, "yyyy-MM-dd hh:mm:ss")) {
            try {
                calendar.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);//获取年份
        // Calendar.MONTH is zero-based, so the picker receives January as 0.
        int month = calendar.get(Calendar.MONTH);//获取月份
        int day = calendar.get(Calendar.DATE);//获取日
        int hour = calendar.get(Calendar.HOUR_OF_DAY);//小时
        int min = calendar.get(Calendar.MINUTE);//分

        wheelMain.initDateTimePicker(year, month, day, hour, min);//时间选择器
        new AlertDialog.Builder(EditOrderActivity.this)
                .setTitle("选择时间")
                .setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SimpleDateFormat sdfs = new SimpleDateFormat("M月d日 H时m分",
                                Locale.getDefault());
                        // The picker's text is parsed as "yyyy-MM-dd HH:mm"; if parsing fails, dt
                        // keeps the moment at which it was created.
                        datetime = wheelMain.getTime();

                        Log.e(TAG, "datetime == " + datetime);

                        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                        Date dt = new Date();
                            try {
                                dt = sdf.parse(datetime);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                        Calendar rightNow = Calendar.getInstance();
                        rightNow.getTime();
                        rightNow.setTime(dt);

                        Date dt2=rightNow.getTime();
                        rightNow.add(Calendar.MINUTE,30);//日期加30分钟
                        Date dt1=rightNow.getTime();

                        sdfs.format(dt1);
                        // The label shows the picked moment as month, day, hour and minute without
                        // zero padding.
                        String second_times = sdfs.format(dt2);

                       // A time earlier than now only shows a toast; the text field and
                       // deliveryTime keep their previous values.
                       if (dt2.getTime() < System.currentTimeMillis()){
                            showToastShort("不能小于当前时间！");
                        }else {
                            // Milliseconds are divided by 1000 and truncated, so 1700000123456 ms
                            // becomes "1700000123".
                            deliveryTime=dt2.getTime()/1000+"";
                        dialog.dismiss();
                        editorder_delivery_time_textview.setText(second_times);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Forces the Dialog superclass's private mShowing flag to true before
                        // dismiss(); any reflection failure is swallowed and dismiss() still runs.
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                        } catch (Exception e) {
                        }

                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Pattern used only for the parse attempt in showSelectTimeDialog(); datetime keeps the last
     * text read from the picker.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:ss");
    String datetime = "";
    private String shour = "", sminute = "";

    /**
     * Builds the order payload, then stops at the first empty contact field or when the time is
     * outside business hours; otherwise it posts the order once a token is present.
     */
    private void createOrder() {
        Gson gs = new Gson();
        ArrayList<HotGoods> goodsList = this.goodsList;
        ArrayList<CommitOrderModel> commitList = new ArrayList<>();
        for (int i = 0; i <goodsList.size() ; i++) {
            // Each entry pairs a goods id with its cart count as a string; the list is turned into
            // JSON and later Base64-encoded into the "goods" parameter.
            CommitOrderModel commitOrderModel = new CommitOrderModel(goodsList.get(i).getId(),CartManager.getInstance().getGoodsCount(goodsList.get(i))+"");
            commitList.add(commitOrderModel);
        }
        String goodsJsonStr = gs.toJson(commitList);
        LogUtils.e("goodsJsonStrgoodsJsonStrgoodsJsonStr == " +goodsJsonStr );
        String name = editorder_name_textview.getText().toString();
        // Name, phone and room are checked in that order; the first empty one shows a prompt and
        // nothing is sent.
        if (name == null || name.equals("")) {
            new MaterialDialog.Builder(EditOrderActivity.this)
                    .content("请问如何称呼？").show();
            return;
        }
        String phone= editorder_phone_textview.getText().toString();
        if (phone == null||phone.equals("")) {
            new MaterialDialog.Builder(EditOrderActivity.this)
                    .content("请留下你的手机号方便我们联系").show();
            return;
        }
        String room= editorder_room_textview.getText().toString();
        if (room == null || room.equals("") ) {
            new MaterialDialog.Builder(EditOrderActivity.this)
                    .content("请问您是在几号楼几室？").show();
            return;
        }


        String businessTime = storeInfo.getBusiness_time();
        Calendar c = new GregorianCalendar();
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentMinute = c.get(Calendar.MINUTE);

        Log.e(TAG, "businessTime == " + businessTime);
        Log.e(TAG, "length == " + (businessTime == null ? 0 : businessTime.length()));
        Log.e(TAG, "currentHour == " + currentHour);
        // An empty business time skips the hours check entirely; otherwise the parsing expects one
        // "-" between two hour:minute parts, so "08:30-21:00" gives a start of 8:30 and an end of
        // 21:00.
        if(!TextUtils.isEmpty(businessTime)) {

            // 营业时间格式 HH:mm-HH:mm
            int startBusinessHour = Integer.parseInt(businessTime.substring(0, businessTime.indexOf(":")));
            int startBusinessMinute = Integer.parseInt(businessTime.substring(businessTime.indexOf(":") + 1, businessTime.indexOf("-")));
            int endBusinessHour = Integer.parseInt(businessTime.substring(businessTime.indexOf("-") + 1, businessTime.lastIndexOf(":")));
            int endBusinessMinute = Integer.parseInt(businessTime.substring(businessTime.lastIndexOf(":") + 1, businessTime.length()));

            Log.e(TAG, "startBusinessHour == " + startBusinessHour);
            Log.e(TAG, "startBusinessMinute == " + startBusinessMinute);
            Log.e(TAG, "endBusinessHour == " + endBusinessHour);
            Log.e(TAG, "endBusinessMinute == " + endBusinessMinute);

            // With "08:30-21:00", a current time of 8:29 or 21:01 shows the closed dialog and
            // returns, while 8:30 and 21:00 itself both pass.
            if(currentHour < startBusinessHour) {
                CommonUtils.showMsgDialog(this, "暂未开业！");

                return;
            } else if(currentHour == startBusinessHour && currentMinute < startBusinessMinute) {
                CommonUtils.showMsgDialog(this, "暂未开业！");

                return;
            } else if(currentHour > endBusinessHour) {
                CommonUtils.showMsgDialog(this, "暂未开业！");

                return;
            } else if(endBusinessHour == currentHour && endBusinessMinute < currentMinute){
                CommonUtils.showMsgDialog(this, "暂未开业！");

                return;
            }
        }


        // Reply type that lets GsonRequest map the JSON into BaseModel<CommitOrderInfo>.
        Type type = new TypeToken<BaseModel<CommitOrderInfo>>() {
        }.getType();
        String url = UrlCenter.BUY;
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("mid", storeInfo.getId());
        paramMap.put("name", name);
        paramMap.put("phone", phone);
        // The room number is sent under the key "num".
        paramMap.put("num", room );

        // An unpicked time is sent as an empty "time" value rather than being left out.
        if (!"".equals(deliveryTime) && deliveryTime != null) {
            paramMap.put("time", deliveryTime);
        } else {
            paramMap.put("time", "");
        }
        Log.e(TAG, "deliveryTime == " + deliveryTime);

        String remark = editorder_remark_edittext.getText().toString();
        // An empty remark is likewise sent as an empty string.
        if (TextUtils.isEmpty(remark)) {
            paramMap.put("remark", "");
        } else {
            paramMap.put("remark", remark);
        }
        paramMap.put("goods", Base64.encode(goodsJsonStr.getBytes()));
        // Without a token nothing is sent and no message is shown, and the button stays enabled.
        if (getToken()!=null){
            paramMap.put("token", getToken());
            // The token is added before encryptionForPost, and the map it returns replaces the
            // plain one as the posted body.
            paramMap = encryptionForPost(paramMap, url);
            // 请求未返回前不能再次提交，防止重复下单
            editorder_create_order_button.setEnabled(false);

            addToRequestQueue(new GsonRequest<BaseModel<CommitOrderInfo>>(
                            Request.Method.POST,
                            UrlCenter.BUY,
                            type,
                            paramMap,

                            new Response.Listener<BaseModel<CommitOrderInfo>>() {

                                @Override
                                public void onResponse(BaseModel<CommitOrderInfo> response) {

                                    // The cart is cleared on any successful response. PayActivity
                                    // is opened and this screen closed only when the reply carries
                                    // order data; otherwise the user stays here with an empty
                                    // cart and the create button stays disabled.
                                    CartManager.getInstance().clear();

                                    CommitOrderInfo commitOrderInfo = response.getData();
                                    Intent intent = new Intent();
                                    intent.setClass(EditOrderActivity.this, PayActivity.class);
                                    Bundle b = new Bundle();
                                    if (commitOrderInfo != null) {
                                        b.putSerializable("data", commitOrderInfo);
                                        intent.putExtras(b);
                                        startActivity(intent);
                                        finish();
                                    }

                                }
                            },

                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Shows the Volley error message, which may be empty, and
                                    // lets the user submit again.
                                    editorder_create_order_button.setEnabled(true);
                                    Toast.makeText(EditOrderActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }), null);

        }

    }



    private void request() {
    }
}
