/*
 * Shows the details of one order, fetched from the server by the id passed in the launching
 * intent's "data" extra. onCreate binds the annotated views and then runs init, which sets up the
 * action bar and the share button and starts getOrderDetail. getOrderDetail sends a signed GET
 * request, and its success callback stores the result in mOrder and calls setData to fill the
 * screen from it. A rejected order (status "5") shows only its reason; every other status fills in
 * the times, prices, receiver and address. ListDialogWithIcon wraps a MaterialDialog whose list
 * rows each pair an icon with a label.
 */
package com.nortavo.kuaidian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.Order;
import com.nortavo.kuaidian.model.OrderGoods;
import com.nortavo.kuaidian.model.StoreInfo;
import com.nortavo.kuaidian.utils.CommonUtils;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.utils.xutils.ViewUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class OrderDetailsActivity extends BaseActivity {

    /**
     * These view fields are assigned by ViewUtils.inject in onCreate from the matching layout ids,
     * so they are null until that call has run.
     */
    @ViewInject(R.id.order_details_status_textview)
    TextView mOrderStatusTextView;
    @ViewInject(R.id.order_details_address)
    TextView mOrderAddressTextView;
    @ViewInject(R.id.order_details_serial_number_textview)
    TextView mOrderSerialNumberTextView;
    @ViewInject(R.id.order_details_created_textview)
    TextView mOrderCreatedTimeTextView;
    @ViewInject(R.id.order_details_delivery_textview)
    TextView mOrderDeliveryTimeTextView;
    @ViewInject(R.id.order_details_remark)
    TextView mOrderRemarkTextView;
    @ViewInject(R.id.order_details_goods_price)
    TextView mOrderTotalPriceTextView;
    @ViewInject(R.id.order_details_freight)
    TextView mOrderFreightTextView;
    @ViewInject(R.id.order_details_coupon)
    TextView mOrderCouponPriceTextView;
    @ViewInject(R.id.order_details_realpay_price)
    TextView mOrderRealpayPriceTextView;
    @ViewInject(R.id.order_details_receiver_name)
    TextView mOrderReceiverNameTextView;
    @ViewInject(R.id.order_details_receiver_phone)
    TextView mOrderReceiverPhoneTextView;
    @ViewInject(R.id.order_details_share_red_packet_imageview)
    ImageView mShareRedPacketImageView;
    @ViewInject(R.id.order_details_goods_list)
    LinearLayout mOrderGoodsListLinearLayout;
    @ViewInject(R.id.order_details_reject_remark)
    TextView mOrderRejectTextView;
    @ViewInject(R.id.order_details_reject_remark_layout)
    LinearLayout mOrderRejectLayout;

    @ViewInject(R.id.order_details_rating_result_layout)
    LinearLayout mOrderRatingResultLayout;
    @ViewInject(R.id.order_details_rating_speed_ratingBar)
    RatingBar mOrderSpeedRatingBar;
    @ViewInject(R.id.order_details_rating_service_ratingBar)
    RatingBar mOrderServiceRatingBar;
    @ViewInject(R.id.order_details_rating_extra_content_textview)
    TextView mOrderExtraRatingTextView;

    private final String TAG = "OrderDetailsActivity";
    private ArrayList<OrderGoods> mOrderGoodsList;
    /**
     * Assigned only in the success callback of getOrderDetail, and only when the response carries
     * data, so setData can read it without a null check.
     */
    private Order mOrder = null;
    private String mShareRedPacketUrl;
    /**
     * Comes from the intent's "data" extra, and is never null once init has run, because a missing
     * extra becomes "".
     */
    private String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_details);
        // Injection has to come before init, because init attaches a listener to
        // mShareRedPacketImageView, which is null until injection fills it.
        ViewUtils.inject(this);

        init();
    }

    private void init() {
        initActionBar();
        actionBarView.getBack().setVisibility(View.VISIBLE);
        actionBarView.setTitleText("订单详情");

        actionBarView.setRightBtnText("联系小店");
        actionBarView.getRightMenu().setVisibility(View.VISIBLE);
        actionBarView.getRightMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetailsActivity.this, MessageActivity.class);
                // The store's chat id comes from the StoreInfo kept in shared preferences, and
                // MessageActivity receives it as "userId".
                StoreInfo storeInfo = (StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(),
                        "qingsongdian", "sharedpreferences_storeinfo");
                intent.putExtra("userId", storeInfo.getEase_mob_id());
                startActivity(intent);
            }
        });

        order_id = getIntent().getStringExtra("data");
        Log.e(TAG, "order_id == " + order_id);
        // A missing extra is replaced with "" so that the request parameters still hold an
        // order_id entry.
        if (order_id == null) {
            order_id = "";
        }

        // Get Order Detail from HOST
        getOrderDetail();

        mShareRedPacketImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(getString(R.string.shareText), getString(R.string.shareUrl));
            }
        });
    }

    private void getOrderDetail() {
        Type type = new TypeToken<BaseModel<Order>>() {
        }.getType();
        HashMap<String, String> paramMap = new HashMap<String, String>();

        // Without a token no request is sent, so the detail views keep their layout defaults.
        if (getToken() != null) {
            paramMap.put("token", getToken());
            paramMap.put("order_id", order_id);
            // 生成参数，增加签名
            String params = BaseActivity.encryptionForGet(paramMap, UrlCenter.GETORDERDETAIL);
            Log.e("request url", UrlCenter.GETORDERDETAIL + params);
            // The response JSON is parsed through the TypeToken type into BaseModel<Order>, so the
            // listener receives typed data.
            GsonRequest<BaseModel<Order>> request = new GsonRequest<BaseModel<Order>>(Request.Method.GET, UrlCenter.GETORDERDETAIL + params, type,
                    new Response.Listener<BaseModel<Order>>() {
                        @Override
                        public void onResponse(BaseModel<Order> response) {
                            mOrder = response.getData();

                            // A response without data is dropped silently, and only a network or
                            // parse error reaches the error listener.
                            if (mOrder != null) {
                                setData();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("load failed", "failed");
                    Toast.makeText(OrderDetailsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            // The request runs asynchronously, so setData is called later from the response
            // listener, not from this method.
            addToRequestQueue(request, null);
        }
    }

    private void setData() {
        mOrderSerialNumberTextView.setText(mOrder.getOrder().getOrder_no());
        String statusStr = "";
        // The share image is hidden here before the switch, and no branch makes it visible again,
        // so it stays hidden for every status.
        mShareRedPacketImageView.setVisibility(View.GONE);
        // Maps the server's status code to a label. For example, "2" gives "配送中". An unknown code
        // leaves statusStr empty.
        switch (mOrder.getOrder().getStatus()) {
            case "0":
                statusStr = "未支付";
                mShareRedPacketImageView.setVisibility(View.GONE);
                break;
            case "1":
                statusStr = "待发货";
                break;
            case "2":
                statusStr = "配送中";
                break;
            case "3":
                statusStr = "已配送";
                break;
            case "4":
                statusStr = "已完成";
                break;
            case "5":
                mShareRedPacketImageView.setVisibility(View.GONE);
                statusStr = "已拒绝";
                // For a rejected order the reason row is shown here, and the same thing is done
                // again in the "5" check after the goods list.
                mOrderRejectLayout.setVisibility(View.VISIBLE);
                mOrderRejectTextView.setText(mOrder.getOrder().getReason());
                break;

        }

        // 依次把商品添加进入界面
        mOrderGoodsList = mOrder.getGoods();
        // Each goods entry is inflated into its own row and appended to the list layout. The
        // layout is not cleared first, so calling setData again would add the rows a second time.
        if (mOrderGoodsList != null) {
            for (OrderGoods goods : mOrderGoodsList) {
                View goodsItem = LayoutInflater.from(this).inflate(R.layout.order_details_goods_item, null);
                ((TextView) goodsItem.findViewById(R.id.order_details_goods_item_name)).setText(goods.getTitle());
                ((TextView) goodsItem.findViewById(R.id.order_details_goods_item_price)).setText(goods.getSell_price());
                ((TextView) goodsItem.findViewById(R.id.order_details_goods_item_count)).setText(goods.getNum());
                mOrderGoodsListLinearLayout.addView(goodsItem);
            }
        }

        //若未支付已拒绝，只需显示原因
        if ("5".equals(mOrder.getOrder().getStatus())) {
            // A rejected order keeps the status, time, price and address views untouched and shows
            // only the rejection reason.
            mOrderRejectLayout.setVisibility(View.VISIBLE);
            mOrderRejectTextView.setText(mOrder.getOrder().getReason());
        } else {
            // 设置地址，价格等信息
            mOrderStatusTextView.setText(statusStr);
            Log.e("getCreate_time", mOrder.getOrder().getCreate_time());
            if (!TextUtils.isEmpty(mOrder.getOrder().getCreate_time())) {
                // create_time is a string of seconds, which is parsed to a long and formatted by
                // CommonUtils.getTimeFromSec.
                mOrderCreatedTimeTextView.setText(CommonUtils.getTimeFromSec(Long.parseLong(mOrder.getOrder().getCreate_time())));
            }
            String distribute_time = mOrder.getOrder().getDistribute_time();
            // The delivery time is shown only when the string is non-empty and parses to a
            // positive value. For example, "0" leaves the view blank.
            if (!TextUtils.isEmpty(distribute_time) && Long.parseLong(distribute_time) > 0) {
                mOrderDeliveryTimeTextView.setText(CommonUtils.getTimeFromSec(Long.parseLong(distribute_time)));
            }
            mOrderRemarkTextView.setText(mOrder.getOrder().getRemark());
            mOrderTotalPriceTextView.setText(String.valueOf(mOrder.getOrder().getOrigin()));
            mOrderFreightTextView.setText(String.valueOf(mOrder.getOrder().getFreight()));
            mOrderRealpayPriceTextView.setText(String.valueOf(mOrder.getOrder().getOrigin()));
            mOrderReceiverNameTextView.setText(mOrder.getOrder().getName());
            mOrderAddressTextView.setText(mOrder.getOrder().getAddress());

            // Non-rejected orders hide the reason row and clear its text, so that no reason text
            // is left over.
            mOrderRejectLayout.setVisibility(View.GONE);
            mOrderRejectTextView.setText("");
        }

        // 处理评价
        mOrderRatingResultLayout.setVisibility(View.GONE);
    }


    /**
     * Builds a light-themed MaterialDialog with a green title and a white background, whose list
     * rows show an icon and a label. Selections are reported through the ListCallback that the
     * caller supplies.
     */
    class ListDialogWithIcon {

        private MaterialDialog.Builder dialogBuilder;

        /**
         * itemIds and items are parallel arrays, so the row at position i shows items[i] with icon
         * itemIds[i]. Both arrays need the same length, because the adapter sizes the list from
         * items and getView indexes both.
         */
        public ListDialogWithIcon(Context context, int title,
                                  final int[] itemIds, final String[] items, MaterialDialog.ListCallback callback) {

            dialogBuilder = new MaterialDialog.Builder(context).title(title)
                    .theme(Theme.LIGHT).titleColorRes(R.color.whole_primary_green)
                    .backgroundColorRes(R.color.whole_white)
                    .adapter(new ArrayAdapter<String>(context,
                            R.layout.dialog_list_item_with_icon, items) {

                        @Override
                        public View getView(int position, View convertView,
                                            ViewGroup parent) {

                            LayoutInflater inflater = (LayoutInflater) getContext()
                                    .getSystemService(
                                            Context.LAYOUT_INFLATER_SERVICE);

                            // A new row is inflated only when there is no recycled view. A
                            // recycled row gets its ViewHolder back from the view's tag, which
                            // avoids repeated findViewById calls.
                            if (convertView == null) {
                                convertView = inflater.inflate(
                                        R.layout.dialog_list_item_with_icon,
                                        null);

                                holder = new ViewHolder();

                                holder.icon = (ImageView) convertView
                                        .findViewById(R.id.dialog_item_icon);
                                holder.name = (TextView) convertView
                                        .findViewById(R.id.dialog_item_name);

                                convertView.setTag(holder);

                            } else {
                                holder = (ViewHolder) convertView.getTag();

                            }
                            holder.name.setText(items[position]);
                            holder.icon.setImageResource(itemIds[position]);

                            return convertView;
                        }

                        ViewHolder holder;

                        class ViewHolder {
                            ImageView icon;
                            TextView name;
                        }
                    }, callback);

        }

        /**
         * Each call builds and shows a new dialog from the same builder.
         */
        public void show() {
            dialogBuilder.show();
        }
    }

}
