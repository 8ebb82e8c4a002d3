/*
 * Shows how many parcels are waiting for the logged-in user and lets them choose a delivery time.
 * init wires the click handlers and an overflow menu, shows "0", and calls getExpress, whose reply
 * is passed to setViewForExpresses. That method enables or greys out the time picker and the
 * submit button. Confirming a time in the wheel dialog stores it in deliveryTime as Unix seconds
 * and shows it as text. Submit then calls setExpress, which sends that value with the user's
 * mobile. Both requests put a token and a phone number into a map, run it through
 * encryptionForGet, and append the result to the URL.
 */
package com.nortavo.kuaidian.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.ExpressCount;
import com.nortavo.kuaidian.model.WheelMain;
import com.nortavo.kuaidian.utils.JudgeDate;
import com.nortavo.kuaidian.utils.ScreenInfo;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 快递查看窗口
 */
public class ExpressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag used when tracing the time chosen in the picker.
     */
    public static final String TAG = "ExpressActivity";
    /**
     * 快递数量
     */
    @ViewInject(R.id.express_count_textview)
    TextView mCountTextView;
    /**
     * 配送时间
     */
    @ViewInject(R.id.express_delivery_time_textview)
    TextView mDeliveryTimeTextView;
    /**
     * 代取状态
     */
    @ViewInject(R.id.express_unreceived_textview)
    TextView mUnreceivedTextView;

    /**
     * 配送时间标题
     */
    @ViewInject(R.id.express_delivery_time_label)
    TextView mDeliveryTimeLabelTextView;
    /**
     * 选择托送时间
     */
    @ViewInject(R.id.express_delivery_time_layout)
    RelativeLayout mChooseDeliveryTimeLayout;
    /**
     * 设置快递时间
     */
    @ViewInject(R.id.express_submit)
    Button mSubmitButton;

    /**
     * Hidden in init; nothing in this class shows it again.
     */
    @ViewInject(R.id.express_loading_layout)
    RelativeLayout mLoadingLayout;
    @ViewInject(R.id.common_loading_failed_layout)
    LinearLayout mLoadingFailedLayout;
    @ViewInject(R.id.common_progressbar)
    ProgressBar mProgressBar;


    private int years;
    private int months;
    private int days;
    private int hours;
    private int minutes;
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:ss");
    String datetime = "";
    /**
     * Unix seconds as text, sent as "time" by setExpress. It stays empty until a time passes the
     * check in the dialog, so a submit before that sends an empty value.
     */
    private String deliveryTime = "";
    private String shour = "";
    private String sminute = "";

    /**
     * Recreated each time the dialog opens; the positive button reads the chosen time from it.
     */
    private WheelMain wheelMain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        initActionBar();
        actionBarView.setTitleText("快递信息");
        actionBarView.getBack().setVisibility(View.VISIBLE);
        actionBarView.getRightMenu().setVisibility(View.VISIBLE);
        actionBarView.setRightBtnBackground(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
        mChooseDeliveryTimeLayout.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);

        mLoadingLayout.setVisibility(View.GONE);

        // The count shows "0" until the server reply arrives. It also stays "0" if the request
        // fails, and a toast tells why.
        mCountTextView.setText("0");

        /**
         * 点击“···”，出现“代收介绍”和“快递历史”两选项
         */
        actionBarView.getRightMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PopupMenu needs API 11 (Honeycomb) or later; on older devices tapping the menu
                // does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    PopupMenu pop = new PopupMenu(ExpressActivity.this, actionBarView.getRightMenu());
                    pop.getMenuInflater().inflate(R.menu.express_menu, pop.getMenu());
                    pop.show();
                    pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // R.id.open opens the introduction screen and R.id.close opens the
                            // history screen.
                            if (item.getItemId() == R.id.open) {
                                startActivity(new Intent(ExpressActivity.this, ExpressIntroductionActivity.class));
                            }
                            if (item.getItemId() == R.id.close) {
                                startActivity(new Intent(ExpressActivity.this, ExpressHistoryActivity.class));
                            }
                            return false;
                        }
                    });
                }
            }
        });
        getExpress();
    }

    /**
     * Fetches the number of waiting parcels for the user's phone. Without a token or user, nothing
     * is sent. On an error the screen keeps its initial state and a toast shows the error.
     */
    private void getExpress() {
        Type type = new TypeToken<BaseModel<ExpressCount>>() {
        }.getType();
        HashMap<String, String> paramMap = new HashMap<>();
        if (getToken() != null) {
            paramMap.put("token", getToken());
            // The token has already been put in the map, but without a user nothing is sent and
            // the count stays "0".
            if (getUserInfo() == null || getUserInfo().getUser() == null) {
                return;
            }
            paramMap.put("phone", getUserInfo().getUser().getMobile());
            String params = encryptionForGet(paramMap, UrlCenter.GETEXPRESSTOTAL);
            Log.e("request url", UrlCenter.GETEXPRESSTOTAL + params);
            addToRequestQueue(new GsonRequest<>
                    (Request.Method.GET, UrlCenter.GETEXPRESSTOTAL + params
                            , type, new Response.Listener<BaseModel<ExpressCount>>() {
                        @Override
                        public void onResponse(BaseModel<ExpressCount> beanBaseBean) {
                            ExpressCount expressCount = beanBaseBean.getData();
                            // A reply without data leaves the screen in its initial state.
                            if (expressCount != null) {
                                setViewForExpresses(expressCount);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showToastShort(error.getMessage() == null ? "网络异常！" : error.getMessage());
                        }
                    }), null);
        }
    }

    /**
     * Sends the chosen delivery time for the user's mobile. Like getExpress, it sends nothing
     * without a token or a user. Success only shows a toast; the screen does not change.
     */
    private void setExpress() {
        Type type = new TypeToken<BaseModel>() {
        }.getType();
        HashMap<String, String> paramMap = new HashMap<>();
        if (getToken() != null) {
            paramMap.put("token", getToken());
            if (getUserInfo() == null || getUserInfo().getUser() == null) {
                return;
            }
            paramMap.put("mobile", getUserInfo().getUser().getMobile());
            paramMap.put("time", deliveryTime);
            String params = encryptionForGet(paramMap, UrlCenter.SETEXPRESSTIME);
            Log.e("request url", UrlCenter.SETEXPRESSTIME + params);
            addToRequestQueue(new GsonRequest<>
                    (Request.Method.GET, UrlCenter.SETEXPRESSTIME + params,
                            type, new Response.Listener<BaseModel>() {
                        @Override
                        public void onResponse(BaseModel beanBaseBean) {
                            showToastShort("设置成功");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error.getMessage() == null) {
                                showToastShort("网络异常！");
                            } else {
                                showToastShort(error.getMessage());
                            }
                        }
                    }), null);
        }
    }

    /**
     * The count is compared as text with "0". In that branch the count view is not touched, so it
     * keeps the "0" set in init. Any other value is shown and turns on the picker and a green
     * submit button.
     */
    private void setViewForExpresses(ExpressCount expressesCount) {
        if ("0".equals(expressesCount.getCount())) {
            mUnreceivedTextView.setText("暂无您的快递");
            mChooseDeliveryTimeLayout.setEnabled(false);
            mDeliveryTimeLabelTextView.setTextColor(getResources().getColor(R.color.text_view_grey));
            mSubmitButton.setBackgroundResource(R.drawable.button_grey);
            mSubmitButton.setTextColor(getResources().getColor(R.color.whole_white));
            mSubmitButton.setEnabled(false);
        } else {
            mCountTextView.setText(expressesCount.getCount() + "");
            mUnreceivedTextView.setText("您有快递待接收");
            mChooseDeliveryTimeLayout.setEnabled(true);
            mDeliveryTimeLabelTextView.setTextColor(getResources().getColor(R.color.text_view_text));
            mSubmitButton.setBackgroundResource(R.drawable.button_green);
            mSubmitButton.setTextColor(getResources().getColor(R.color.whole_white));
            mSubmitButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Both ids get this listener in init. The submit case can only be reached after a non-zero
        // count has enabled the button.
        switch (v.getId()) {
            /**
             * 配送时间
             */
            case R.id.express_delivery_time_layout:
                showSelectTimeDialog();
                break;
            /**
             * 设置快递
             */
            case R.id.express_submit:
                setExpress();
                break;
            default:
                break;
        }
    }

    /**
     * 设置配送时间
     */
    private void showSelectTimeDialog() {      // 显示选择时间

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because the dialog's setView attaches it.
        final View timepickerview = inflater.inflate(R.layout.timepicker_wheelview, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview, true);
        wheelMain.screenheight = screenInfo.getHeight();

		/*获取系统时间*/
        String time = System.currentTimeMillis() + "";
        Calendar calendar = Calendar.getInstance();


        if (JudgeDate.isDate(time, "yyyy-MM-dd hh:mm:ss")) {
            try {
                calendar.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so January is passed to the picker as 0.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        wheelMain.initDateTimePicker(year, month, day, hour, min);
        new AlertDialog.Builder(this)
                .setTitle("选择时间")
                .setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SimpleDateFormat sdf1;
                        sdf1 = new SimpleDateFormat("M月d日 H时m分", Locale.getDefault());
                        // The wheel's text is parsed as "yyyy-MM-dd HH:mm". If parsing fails, dt
                        // keeps the moment it was created, which is not later than the clock read
                        // by the check below. It is therefore rejected unless both fall in the
                        // same millisecond.
                        datetime = wheelMain.getTime();
                        Log.e(TAG, "datetime == " + datetime);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                        Date dt = new Date();
                        try {
                            dt = sdf.parse(datetime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Calendar rightNow = Calendar.getInstance();
                        rightNow.getTime();
                        rightNow.setTime(dt);
                        Date dt2 = rightNow.getTime();
                        rightNow.add(Calendar.MINUTE, 30);
                        Date dt1 = rightNow.getTime();
                        sdf1.format(dt1);
                        // Display text for the chosen time, for example month 3, day 5 at 14:07
                        // gives "3月5日 14时7分".
                        String second_times = sdf1.format(dt2);
                        //期望的配送时间比当前的时间还早,不行...
                        if (dt2.getTime() < System.currentTimeMillis()) {
                            // When the time is rejected, the text view and deliveryTime keep their
                            // previous values.
                            showToastShort("不能小于当前时间！");
                        } else {
                            // Milliseconds become whole seconds, for example 1500 ms gives "1".
                            deliveryTime = dt2.getTime() / 1000 + "";
                            dialog.dismiss();
                            mDeliveryTimeTextView.setText(second_times);   //显示配送选择时间的结果在文本框中
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The field is looked up on the superclass of the dialog's class. Any
                            // exception is swallowed so dismiss() below still runs.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                    "mShowing");
                            field.setAccessible(true);
                            // 将mShowing变量设为true，使dismiss()能关闭对话框
                            field.set(dialog, true);
                        } catch (Exception e) {
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
