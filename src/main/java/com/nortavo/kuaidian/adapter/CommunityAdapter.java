/*
 * Lists communities (LocationDistrict) in a RecyclerView, each row showing the type followed by
 * the name. Tapping a row opens a confirmation dialog, and confirming fetches that community's
 * store with a GET request. When a store comes back, its ease_mob_id is mapped to the community
 * name in shared preferences, and enterCommunity compares the store with the saved one. If the
 * store differs, enterCommunity notifies the server through getMerchantChat and saves the new
 * store and community name. The activity learns the outcome through the static handler. The static
 * mContext must be a BaseActivity, because the holders cast it to queue requests.
 */
package com.nortavo.kuaidian.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.activity.BaseActivity;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.customerview.DialogConfirm;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.LocationDistrict;
import com.nortavo.kuaidian.model.StoreInfo;
import com.nortavo.kuaidian.utils.CommonUtils;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择小区列表的适配器
 */
public class CommunityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must not be null, because getItemCount calls size on it without a check.
     */
    private ArrayList<LocationDistrict> mCommunityDataSet;
    /**
     * Static so the static ViewHolder can reach it for dialogs, toasts and the BaseActivity cast;
     * each new adapter replaces the value for all holders.
     */
    private static Context mContext;
    /**
     * Static for the same reason as mContext; enterCommunity posts 1 when a different store was
     * saved and 0 when the saved store is kept.
     */
    public static Handler handler;

    /**
     * 初始化数据
     * 
     * @param communityDataSet
     *            小区名
     * @param context
     *            上下文
     * @param handler
     *            通知activited更新
     */
    public CommunityAdapter(Context context, ArrayList<LocationDistrict> communityDataSet, Handler handler) {
        this.mCommunityDataSet = communityDataSet;
        CommunityAdapter.handler = handler;
        mContext = context;

    }

    /**
     * Keeps the caller's list reference and redraws every row.
     */
    public void setList(ArrayList<LocationDistrict> communityDataSet) {
        this.mCommunityDataSet = communityDataSet;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mCommunityDataSet.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        if (position < getItemCount()) {
            LocationDistrict localCommunity = mCommunityDataSet.get(position);
            // The holder keeps the bound item because its click listener, created once in the
            // constructor, must read whichever community the recycled row currently shows.
            viewHolder.mCommunity = localCommunity;
            viewHolder.mCommunityNameTextView.setText(localCommunity.getType() + localCommunity.getName());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_community_item, parent, false);

        return new ViewHolder(v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * 小区名称
         */
        public TextView mCommunityNameTextView;

        /**
         * 小区
         */
        public LocationDistrict mCommunity;

        /**
         * 小区的布局
         */
        public RelativeLayout mCommunityLayout;

        private final String TAG = "CommunityAdapter";

        /**
         * 初始化View
         * 
         * @param view
         */
        public ViewHolder(View view) {
            super(view);
            mCommunityNameTextView = (TextView) view.findViewById(R.id.location_community_name);

            // The listener reads mCommunity at click time, not at creation time, so it follows
            // rebinding.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A BadTokenException from showing the dialog on a window that is no longer
                    // valid is caught, and the tap is simply dropped.
                    try {
                        DialogConfirm dialogConfirm = new DialogConfirm(mContext, new DialogConfirm.DialogCallback() {
                            @Override
                            public void cancel() {
                            }

                            @Override
                            public void confirm() {
                                // Only confirm starts the store lookup; cancel leaves everything
                                // unchanged.
                                getMerchant(mCommunity.getId());
                            }
                        }, "是否选择", mCommunity.getType() + mCommunity.getName(), "进入小区", "取消");
                        dialogConfirm.show();
                    } catch (WindowManager.BadTokenException e) {
                        return;
                    }
                }
            });

        }

        private void getMerchant(final String id) {
            // The anonymous TypeToken subclass keeps the generic argument, so Gson can build a
            // BaseModel whose data is a StoreInfo.
            Type type = new TypeToken<BaseModel<StoreInfo>>() {
            }.getType();

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", id);

            // encryptionForGet turns the id map into the query string that is appended to
            // GETMERCHANT.
            String encodeStr = BaseActivity.encryptionForGet(map, UrlCenter.GETMERCHANT);
            Log.e("request url", UrlCenter.GETMERCHANT + encodeStr);
            ((BaseActivity) mContext).addToRequestQueue(new GsonRequest<BaseModel<StoreInfo>>(
                    Request.Method.GET, UrlCenter.GETMERCHANT+encodeStr,
                    type, new Response.Listener<BaseModel<StoreInfo>>() {

                @Override
                public void onResponse(BaseModel<StoreInfo> response) {
                    // With no response or no data, only a toast is shown: no preference is written
                    // and no handler message is sent.
                    if (response == null || response.getData() == null) {
                        Toast.makeText(mContext, "该小区暂无商店！", Toast.LENGTH_SHORT).show();
                    } else {

                        StoreInfo mStoreInfo = response.getData();
                        // Reads the stored ease_mob_id to community name map; a missing or empty
                        // map is replaced by a new one, and a repeated ease_mob_id overwrites its
                        // earlier name.
                        @SuppressWarnings("unchecked")
                        HashMap<String, String> map = (HashMap<String, String>) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(),
                                "qingsongdian", "sharedpreferences_communitynameandeasemobid");
                        if (map != null && map.size() != 0) {
                            map.put(mStoreInfo.getEase_mob_id(), mCommunity.getName());
                        } else {
                            map = new HashMap<String, String>();
                            map.put(mStoreInfo.getEase_mob_id(), mCommunity.getName());
                        }
                        // The map is written before enterCommunity runs, so the mapping is saved
                        // even when the store later turns out to be closed.
                        SharedPreferencesUtil.putPreferences(QsdApplication.getContext(),
                                "qingsongdian", "sharedpreferences_communitynameandeasemobid", map);
                        enterCommunity(mStoreInfo);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Shows the Volley error message, or a generic network message when it is
                    // empty.
                    if (TextUtils.isEmpty(error.getMessage()))
                        Toast.makeText(mContext, "网络异常！", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }),null);
        }

        private void enterCommunity(StoreInfo storeInfo) {
            Log.e(TAG, "start enter Community");
            // 是否切换了店铺，作为发送给handler的消息
            int jumpFlag = 0;
            // 获取已保存的店铺信息
            StoreInfo mStoreInfo = (StoreInfo) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(),
                    "qingsongdian", "sharedpreferences_storeinfo");
            // business_status 为 0 时不营业
            if ("0".equals(storeInfo.getBusiness_status())) {
                CommonUtils.showMsgDialog(mContext, "小店暂不营业");
            } else {
                // True when no store is saved or the ids differ (TextUtils.equals treats two nulls
                // as equal). Example: saved id "5", new id "7" gives jumpFlag 1, notifies the
                // server and overwrites both preferences; the same id gives 0 and touches nothing.
                if (mStoreInfo == null || (mStoreInfo != null && !TextUtils.equals(storeInfo.getId(), mStoreInfo.getId()))) {
                    jumpFlag = 1;
                    getMerchantChat(storeInfo.getId());
                    SharedPreferencesUtil.putPreferences(QsdApplication.getContext(), "qingsongdian",
                            "sharedpreferences_storeinfo", storeInfo);
                    SharedPreferencesUtil.putPreferences(QsdApplication.getContext(), "qingsongdian",
                            "sharedpreferences_communityname", mCommunity.getName());
                }
                // Sent only for an open store; a closed store shows a dialog and posts nothing.
                handler.sendEmptyMessage(jumpFlag);
            }

        }


        /**
         * Tells the server the user entered store mid; with no token the whole request is skipped,
         * and a successful reply is only logged.
         */
        private void getMerchantChat(String mid) {
            Type type = new TypeToken<BaseModel>() {
            }.getType();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("mid", mid);
            if (((BaseActivity) mContext).getToken() != null) {
                map.put("token", ((BaseActivity) mContext).getToken());
                // The map returned by encryptionForPost, not the plain one, becomes the POST body.
                map = BaseActivity.encryptionForPost(map, UrlCenter.MERCHANT_CHAT);
                ((BaseActivity) mContext).addToRequestQueue(new GsonRequest<BaseModel>(
                        Request.Method.POST, UrlCenter.MERCHANT_CHAT,
                        type, map, new Response.Listener<BaseModel>() {

                    @Override
                    public void onResponse(BaseModel response) {
                        Log.e("adapter", "notify server enter the store");
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (TextUtils.isEmpty(error.getMessage()))
                            Toast.makeText(mContext, "网络异常！", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }),null);
            }
        }
    }
}
