/*
 * Binds a list of OrderDetails to order rows in a RecyclerView and turns each row's buttons into
 * server actions on that order. onBindViewHolder fills each row and its horizontal picture strip,
 * then uses the order's status string to pick which buttons show. Each button leads to a
 * confirmation dialog or straight to a request method. The request methods read the token from the
 * hosting BaseActivity, encode the order id into a GET query or a POST map, and queue a
 * GsonRequest. On success they update the list, open another activity or show a toast. Binding the
 * third-from-last row also sends message 1 to the handler supplied by the caller.
 */
package com.nortavo.kuaidian.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.activity.BaseActivity;
import com.nortavo.kuaidian.activity.EvaluationOrderActivity;
import com.nortavo.kuaidian.activity.OrderDetailsActivity;
import com.nortavo.kuaidian.activity.PayActivity;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.CommitOrderInfo;
import com.nortavo.kuaidian.model.OrderDetails;
import com.nortavo.kuaidian.model.OrderPicList;
import com.nortavo.kuaidian.utils.CommonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final String TAG = "OrderAdapter";

    /**
     * Id of the order last urged successfully, set only in urgeOrder's success callback; only one
     * id is held, so urging A, then B, then A again sends a new request for A.
     */
    String orderId;

    /**
     * The list is kept by reference, not copied, so removals made by cancelOrder also show up in
     * the caller's list.
     */
    public OrderAdapter(Context context, ArrayList<OrderDetails> orderDataSet,Handler handler){
        mContext = context;
        mOrderDataSet = orderDataSet;
        this.handler=handler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.order_order_item, parent, false));
    }

    /**
     * Caller-supplied handler; the only thing sent to it is message 1, from onBindViewHolder.
     */
    private Handler handler;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        Log.e(TAG,"position == " + position);

        final OrderDetails orderDetails = mOrderDataSet.get(position);

        ViewHolder vh = ((ViewHolder)viewHolder);

        // The tag is how the static ViewHolder's click and touch listeners find the order
        // currently bound to a recycled row.
        vh.itemView.setTag(orderDetails);

        // The holder and its picture adapter are reused across rows, so the shared picture list is
        // emptied, refilled and the inner adapter told; otherwise the previous order's pictures
        // would stay.
        vh.mOrderPics.clear();

        for (OrderPicList list:orderDetails.getList()){
            vh.mOrderPics.add(list.getPic());
        }

        vh.mOrderPicsAdapter.notifyDataSetChanged();

        // create_time is a string parsed as a long count of seconds; a non-numeric value throws
        // NumberFormatException here, during binding.
        vh.mOrderDateTimeTextView.setText(CommonUtils.getTimeFromSec(Long.parseLong(orderDetails.getCreate_time())));

        vh.mOrderRealPayTextView.setText(String.valueOf(orderDetails.getOrigin()));

        // Every branch sets the visibility of all four of pending-pay layout, reminder, received
        // and evaluate because rows are recycled and would otherwise keep the previous order's
        // buttons. A null status throws NullPointerException, since a String switch calls hashCode
        // on it.
        switch (orderDetails.getStatus()) {

            // Status "0": shows the pending-pay layout; cancel asks for confirmation first, while
            // pay requests payment info at once.
            case "0":
                vh.mOrderPendingPayLayout.setVisibility(View.VISIBLE);
                vh.mOrderReceivedButton.setVisibility(View.GONE);
                vh.mOrderReminderButton.setVisibility(View.GONE);
                vh.mOrderEvaluateButton.setVisibility(View.GONE);
                vh.mOrderCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       cancleOrderDialog(orderDetails,position);
                    }
                });
                vh.mOrderPayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pay(position);
                    }
                });
                break;

            // Status "1": only the reminder button shows, and urgeOrder runs without a dialog.
            case "1":
                vh.mOrderPendingPayLayout.setVisibility(View.GONE);
                vh.mOrderReceivedButton.setVisibility(View.GONE);
                vh.mOrderEvaluateButton.setVisibility(View.GONE);
                vh.mOrderReminderButton.setVisibility(View.VISIBLE);
                vh.mOrderReminderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        urgeOrder(position);
                    }
                });
                break;
            // Statuses "2" and "5" show no action buttons, the same result as the default branch.
            case "2":
            case "5":
                vh.mOrderPendingPayLayout.setVisibility(View.GONE);
                vh.mOrderReminderButton.setVisibility(View.GONE);
                vh.mOrderReceivedButton.setVisibility(View.GONE);
                vh.mOrderEvaluateButton.setVisibility(View.GONE);
                break;
            // Status "3": the received button asks for confirmation before receiveOrder runs.
            case "3":
                vh.mOrderPendingPayLayout.setVisibility(View.GONE);
                vh.mOrderReminderButton.setVisibility(View.GONE);
                vh.mOrderEvaluateButton.setVisibility(View.GONE);
                vh.mOrderReceivedButton.setVisibility(View.VISIBLE);
                vh.mOrderReceivedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        received(orderDetails, position);
                    }
                });
                break;
            case "4":
                vh.mOrderPendingPayLayout.setVisibility(View.GONE);
                vh.mOrderReminderButton.setVisibility(View.GONE);
                vh.mOrderReceivedButton.setVisibility(View.GONE);
                // Comments equal to "0" shows the evaluate button; any other value, null included,
                // hides it, because equals is called on the literal.
                if ("0".equals(orderDetails.getComments())) {
                    vh.mOrderEvaluateButton.setVisibility(View.VISIBLE);
                    vh.mOrderEvaluateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ratingOrder(orderDetails);
                        }
                    });
                } else {
                    vh.mOrderEvaluateButton.setVisibility(View.GONE);
                }
                break;
            default:
                vh.mOrderPendingPayLayout.setVisibility(View.GONE);
                vh.mOrderReminderButton.setVisibility(View.GONE);
                vh.mOrderReceivedButton.setVisibility(View.GONE);
                vh.mOrderEvaluateButton.setVisibility(View.GONE);
                break;
        }
        // Fires when the row three from the end is bound, e.g. with 10 orders at position 7. With
        // fewer than 3 orders no position matches, and the message is sent again each time that
        // row is rebound.
        if (position==mOrderDataSet.size()-3){
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Opens EvaluationOrderActivity with the order id under "data"; used by the evaluate button
     * and after a confirmed receipt.
     */
    private void ratingOrder(OrderDetails orderDetails) {
        Intent intent = new Intent(mContext, EvaluationOrderActivity.class);
        intent.putExtra("data", orderDetails.getId());
        mContext.startActivity(intent);
    }

    /**
     * The positive button starts cancelOrder and the negative only dismisses; cancelOrder looks
     * the order up again by position rather than using orderDetails.
     */
    private void cancleOrderDialog(final OrderDetails orderDetails, final int position){
        new MaterialDialog.Builder(mContext)

                .content("确定要取消订单吗？")

                .positiveText("确定")

                .negativeText("取消")

                .callback(new MaterialDialog.ButtonCallback() {

                    @Override

                    public void onNegative(MaterialDialog dialog) {

                        dialog.dismiss();

                    }



                    @Override

                    public void onPositive(MaterialDialog dialog) {

                       cancelOrder(position);

                    }

                }).show();
    }

    /**
     * Same dialog pattern as cancellation, with receiveOrder on the positive button.
     */
    private void received(final OrderDetails orderDetails, final int position){
        new MaterialDialog.Builder(mContext)

                .content("真的收到货了？")

                .positiveText("确定")

                .negativeText("点错了")

                .callback(new MaterialDialog.ButtonCallback() {

                    @Override

                    public void onNegative(MaterialDialog dialog) {

                        dialog.dismiss();

                    }



                    @Override

                    public void onPositive(MaterialDialog dialog) {

                        receiveOrder(position);

                    }

                }).show();
    }

    /**
     * 取消订单
     * @param position
     */
    private void cancelOrder(final int position){
        // position is the one captured when the row was bound.
        final OrderDetails orderDetails = mOrderDataSet.get(position);

        // Gson needs this Type to parse the reply into BaseModel; none of the reply's fields are
        // read afterwards.
        Type type = new TypeToken<BaseModel>() {}.getType();

        HashMap<String, String> hashMap = new HashMap<String, String>();

        // mContext must be a BaseActivity or the cast throws ClassCastException; with no token the
        // method ends without a request or a message.
        if (((BaseActivity) mContext).getToken() != null) {

            hashMap.put("token",((BaseActivity) mContext).getToken());
            hashMap.put("order_id",orderDetails.getId());

            // The encoded parameters are appended straight onto UrlCenter.CANCELORDER to form the
            // request URL.
            String param = BaseActivity.encryptionForGet(hashMap , UrlCenter.CANCELORDER);

            Log.e("request url", UrlCenter.CANCELORDER + param);

            // method 0: GET
            ((BaseActivity) mContext).addToRequestQueue(new GsonRequest(Request.Method.GET, UrlCenter.CANCELORDER + param, type, new Response.Listener<BaseModel>() {
                @Override
                public void onResponse(BaseModel response) {

                    // Any parsed response counts as success, because its content is not checked.
                    // The cancelled order itself is removed, since the list may have changed while
                    // the request was pending. The full redraw rebinds the remaining rows, so their
                    // listeners capture fresh positions.
                    mOrderDataSet.remove(orderDetails);
                    Toast.makeText(mContext,"取消成功！",Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("load failed", "failed");
                    // Shows the Volley error message when it has one, otherwise a generic
                    // network-error toast.
                    Toast.makeText(mContext, TextUtils.isEmpty(volleyError.getMessage()) ? "网络异常！" : volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }), null);
        }
    }

    /**
     *催单
     * @param position
     */
    private void urgeOrder(final int position){
        final OrderDetails orderDetails = mOrderDataSet.get(position);

        Log.e(TAG,"orderId == " + orderId);
        Log.e(TAG,"orderDetails.getId() == " + orderDetails.getId());

        // Urging the order last urged only repeats the confirmation toast; no request is sent.
        if (orderId!=null&&orderId.equals(orderDetails.getId())){
            Toast.makeText(mContext,"已通知商户！",Toast.LENGTH_SHORT).show();
            return;
        }

        Type type = new TypeToken<BaseModel>() {}.getType();

        HashMap<String, String> hashMap = new HashMap<String, String>();

        if (((BaseActivity) mContext).getToken() != null) {

            hashMap.put("token",((BaseActivity) mContext).getToken());
            hashMap.put("order_id",orderDetails.getId());

            // Unlike cancel, urge sends its encoded parameters as a POST body map instead of in
            // the URL.
            HashMap<String, String> encryMap = BaseActivity.encryptionForPost(hashMap , UrlCenter.URGEORDER);
            // method 1: POST
            ((BaseActivity) mContext).addToRequestQueue(new GsonRequest(Request.Method.POST, UrlCenter.URGEORDER,
                    type, encryMap, new Response.Listener<BaseModel>() {
                @Override
                public void onResponse(BaseModel response) {
                    // Recording the id only on success means a failed urge can be retried.
                    // notifyDataSetChanged redraws every row, though the list itself is unchanged.
                    orderId = orderDetails.getId();
                    Toast.makeText(mContext,"已通知商户！",Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (TextUtils.isEmpty(volleyError.getMessage())){
                        Toast.makeText(mContext,"网络异常！",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(mContext,volleyError.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                    Log.e("load failed", "failed");
                }
            }), null);
        }
    }

    /**
     * 确认收货
     * @param position
     */
    private void receiveOrder(final int position){
        final OrderDetails orderDetails = mOrderDataSet.get(position);

        Type type = new TypeToken<BaseModel>() {}.getType();

        HashMap<String, String> hashMap = new HashMap<String, String>();

        if (((BaseActivity) mContext).getToken() != null) {

            hashMap.put("token",((BaseActivity) mContext).getToken());
            // The receipt endpoint takes the order id under "id", where the cancel, urge and pay
            // requests use "order_id".
            hashMap.put("id",orderDetails.getId());

            String param = BaseActivity.encryptionForGet(hashMap , UrlCenter.RECEIVING);

            Log.e("request url", UrlCenter.RECEIVING + param);

            ((BaseActivity) mContext).addToRequestQueue(new GsonRequest(Request.Method.GET, UrlCenter.RECEIVING + param, type, new Response.Listener<BaseModel>() {
                @Override
                public void onResponse(BaseModel response) {
                    // A successful receipt leaves the list as it is and goes straight to the
                    // evaluation screen for the same order.
                    ratingOrder(orderDetails);
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("load failed", "failed");
                    Toast.makeText(mContext, TextUtils.isEmpty(volleyError.getMessage()) ? "网络异常！" : volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }), null);
        }
    }

    /**
     * 支付
     * @param position
     */
    private void pay(final int position){
        final OrderDetails orderDetails = mOrderDataSet.get(position);

        // The nested TypeToken lets Gson fill BaseModel's data field as a CommitOrderInfo.
        Type type = new TypeToken<BaseModel<CommitOrderInfo>>() {}.getType();

        HashMap<String, String> hashMap = new HashMap<String, String>();

        if (((BaseActivity) mContext).getToken() != null) {

            hashMap.put("token",((BaseActivity) mContext).getToken());
            hashMap.put("order_id",orderDetails.getId());

            String param = BaseActivity.encryptionForGet(hashMap , UrlCenter.GETTYPE);

            Log.e("request url", UrlCenter.GETTYPE + param);

            ((BaseActivity) mContext).addToRequestQueue(new GsonRequest(Request.Method.GET, UrlCenter.GETTYPE + param, type, new Response.Listener<BaseModel<CommitOrderInfo>>() {
                @Override
                public void onResponse(BaseModel<CommitOrderInfo> beanBaseBean) {
                    CommitOrderInfo dataBean = beanBaseBean.getData();
                    Intent intent = new Intent();
                    intent.setClass(mContext, PayActivity.class);
                    Bundle bundle = new Bundle();
                    // When the reply carries no data, nothing happens: no screen opens and no
                    // message shows.
                    if (dataBean != null) {
                        bundle.putSerializable("data", dataBean);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("load failed", "failed");
                    Toast.makeText(mContext, TextUtils.isEmpty(volleyError.getMessage()) ? "网络异常！" : volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }), null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        int result=0;
        if(mOrderDataSet!=null)
            result = mOrderDataSet.size();
        return result;
    }

    /**
     * The context this adapter was built with; the static ViewHolder uses its own view's context.
     */
    private Context mContext;
    private  ArrayList<OrderDetails> mOrderDataSet;



    /**
     * Replaces the reference and redraws every row; the old list is no longer touched by this
     * adapter.
     */
    public void setList(ArrayList<OrderDetails> list){
        this.mOrderDataSet = list;
        notifyDataSetChanged();
    }

    /**
     * Static, so it holds no adapter reference; it reaches its order through itemView's tag and
     * starts activities with itemView's context.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        public Button mOrderCancelButton;
        public TextView mOrderDateTimeTextView;
        public Button mOrderEvaluateButton;
        public Button mOrderPayButton;
        public LinearLayout mOrderPendingPayLayout;
        public RecyclerView mOrderPicsRecyclerView;
        public TextView mOrderRealPayTextView;
        public Button mOrderReceivedButton;
        public Button mOrderReminderButton;
        public TextView mOrderStatusTextView;
        public ImageView mViewOrderDetailsImageView;
        private OrderDetails mOrderDetails;

        /**
         * Same list object the picture adapter reads, so onBindViewHolder edits it in place.
         */
        private ArrayList<String> mOrderPics;
        public RecyclerView.Adapter mOrderPicsAdapter;



        public ViewHolder(View itemView) {
            super(itemView);
            mOrderCancelButton = (Button)itemView.findViewById(R.id.order_cancel);
            mOrderDateTimeTextView = (TextView)itemView.findViewById(R.id.order_order_datatime);
            mOrderEvaluateButton = (Button)itemView.findViewById(R.id.order_evaluate);
            mOrderPayButton = (Button)itemView.findViewById(R.id.order_pay);
            mOrderPendingPayLayout = (LinearLayout)itemView.findViewById(R.id.order_pending_pay_layout);
            mOrderPicsRecyclerView = (RecyclerView)itemView.findViewById(R.id.order_pics_recycler_view);
            mOrderRealPayTextView = (TextView)itemView.findViewById(R.id.order_realpay);
            mOrderReceivedButton = (Button)itemView.findViewById(R.id.order_ack_receipt);
            mOrderReminderButton = (Button)itemView.findViewById(R.id.order_reminder);
            mOrderStatusTextView = (TextView)itemView.findViewById(R.id.order_order_status);
            mViewOrderDetailsImageView = (ImageView)itemView.findViewById(R.id.order_forward_details_imageview);

            // Each row builds its own picture adapter once, when the holder is created, and reuses
            // it across binds.
            mOrderPics = new ArrayList<>();
            mOrderPicsAdapter = new OrderPicsAdapter(mOrderPics);

            mOrderPicsRecyclerView.setAdapter(mOrderPicsAdapter);
            mOrderPicsRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // On ACTION_UP a touch on the picture strip opens the order details, like a tap on the
            // row; returning true reports every event as consumed.
            mOrderPicsRecyclerView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if ((event.getAction()) == MotionEvent.ACTION_UP)

                    {

                        viewOrderDetails((OrderDetails) itemView
                                .getTag());

                    }

                    return true;
                }
            });

            // Reads the tag at click time, so a recycled row opens whichever order was bound to it
            // last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewOrderDetails((OrderDetails) itemView
                            .getTag());
                }
            });

        }

        /**
         * Passes the order id under "data", the same key ratingOrder uses for
         * EvaluationOrderActivity.
         */
        private void viewOrderDetails (OrderDetails orderDetails){
            Intent intent = new Intent(itemView.getContext(),
                    OrderDetailsActivity.class);
            intent.putExtra("data", orderDetails.getId());
            itemView.getContext().startActivity(intent);
        }



    }
}
