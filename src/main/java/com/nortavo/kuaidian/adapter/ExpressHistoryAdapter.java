/*
 * Lists parcel records (Express). Each row shows the drop-off time and the pickup time, both
 * formatted from seconds by CommonUtils.getTimeFromSec. setList swaps the list and redraws all
 * rows.
 */
package com.nortavo.kuaidian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.model.Express;
import com.nortavo.kuaidian.utils.CommonUtils;

import java.util.ArrayList;

public class ExpressHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Express> mExpressDataSet;
    /**
     * onCreateViewHolder inflates the same row layout whichever of these types getItemViewType
     * returns.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 0;
    private Context mContext;

    /**
     * The list must not be null, because getItemCount and getItemViewType call size on it.
     */
    public ExpressHistoryAdapter(ArrayList<Express> expressDataSet) {
        mExpressDataSet = expressDataSet;
    }

    public void setList(ArrayList<Express> list) {
        this.mExpressDataSet = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mExpressDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position below getItemCount is smaller than the size, so bound rows get TYPE_ITEM.
        if (position == mExpressDataSet.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        // in_time must be a decimal string of seconds; Long.parseLong throws NumberFormatException
        // for anything else, including an empty string.
        Express express = mExpressDataSet.get(position);
        // 投递时间
        vh.mCollectionTimeTextView.setText(CommonUtils.getTimeFromSec(Long.parseLong(express.getIn_time())));
        // An empty out_time or "0" means not yet picked up. The pickup time view then shows the
        // layout's "未取件" again, since the holder may have shown a picked-up parcel.
        if (!TextUtils.isEmpty(express.getOut_time()) && !"0".equals(express.getOut_time()))
            vh.mDeliveryTimeTextView.setText(CommonUtils.getTimeFromSec(Long.parseLong(express.getOut_time())));
        else
            vh.mDeliveryTimeTextView.setText("未取件");
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout supplies both time views that the holder looks up.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.express_history_item, parent, false);
        return new ViewHolder(v);

    }

    /**
     * 设置ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * 投递时间
         */
        TextView mCollectionTimeTextView;

        /**
         * 取件时间
         */
        TextView mDeliveryTimeTextView;

        /**
         * 获取投递时间和取件时间控件
         * 
         * @param v
         */
        public ViewHolder(View v) {
            // The two views are looked up once here and reused on every rebind.
            super(v);
            mCollectionTimeTextView = (TextView) v.findViewById(R.id.express_item_collection_time_textview);
            mDeliveryTimeTextView = (TextView) v.findViewById(R.id.express_item_delivery_time);
        }

    }


}
