/*
 * Shows CityList entries by name in a RecyclerView, and setList swaps in a new list and redraws.
 * Unlike the community list, a null list counts as empty, and tapping a row has no effect.
 */
package com.nortavo.kuaidian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.model.CityList;

import java.util.ArrayList;

/**
 * 选择区域列表的适配器
 */
public class DistrictAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<CityList> mDistrictDataSet;

    private static Context mContext;

    /**
     * 初始化数据
     * 
     * @param context
     *            上下文
     * @param districtDataSet
     *            区域列表
     */
    public DistrictAdapter(Context context, ArrayList<CityList> districtDataSet) {
        // The list may be null; getItemCount then reports zero rows.
        this.mDistrictDataSet = districtDataSet;
        mContext = context;

    }

    public void setList(ArrayList<CityList> districtDataSet) {
        this.mDistrictDataSet = districtDataSet;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list yields 0, so onBindViewHolder is never asked for a row.
        return (mDistrictDataSet != null) ? mDistrictDataSet.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // get is reached only for indexes below the current size.
        if (position < getItemCount()) {
            CityList localDistrict = mDistrictDataSet.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            // The holder keeps the bound CityList alongside its displayed name.
            viewHolder.mDistrict = localDistrict;
            viewHolder.mDistrictNameTextView.setText(localDistrict.getName());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_district_item, parent, false);

        return new ViewHolder(v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * 区域名称
         */
        public TextView mDistrictNameTextView;

        /**
         * 区域
         */
        public CityList mDistrict;


        /**
         * 初始化View
         * 
         * @param view
         */
        public ViewHolder(View view) {
            super(view);
            mDistrictNameTextView = (TextView) view.findViewById(R.id.manual_location_district_name);

            // The listener body is empty, so a tap on a district row runs no code here.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }
    }
}
