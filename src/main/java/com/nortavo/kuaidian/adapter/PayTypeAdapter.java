/*
 * Lists payment types, each with an icon and a name, and marks at most one as selected. The caller
 * sets the selection through setCheacked, which redraws all rows. onBindViewHolder resets each row
 * to unselected and switches the marker on only for the row holding the selected object.
 */
package com.nortavo.kuaidian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.model.PayType;

import java.util.ArrayList;

public class PayTypeAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<PayType> dataList;

    /**
     * Compared by reference, so it must be the very object held in dataList; an equal but separate
     * PayType leaves every row unselected, and null means nothing is selected.
     */
    private PayType checkedtype;

    public PayTypeAdapter(Context context, ArrayList<PayType> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * Any PayType is accepted, including null or one not in the list; all rows redraw either way.
     */
    public void setCheacked(PayType payType) {
        this.checkedtype = payType;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PayTypeAdapter.CusViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paytype, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CusViewHolder cusViewHolder = (CusViewHolder) holder;
        PayType type = dataList.get(position);
        cusViewHolder.pay_item_paytype_iv.setImageResource(type.getTypeIcon());
        cusViewHolder.pay_item_paytype_tv.setText(type.getTypeName());
        // Reset first because holders are reused and may still show the selected marker from
        // another row.
        cusViewHolder.pay_item_select_iv.setImageResource(R.mipmap.pay_unselected);

        if (dataList.get(position) == checkedtype) {
            cusViewHolder.pay_item_select_iv.setImageResource(R.mipmap.pay_selected);
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    public static class CusViewHolder extends RecyclerView.ViewHolder {
        ImageView pay_item_select_iv, pay_item_paytype_iv;
        TextView pay_item_paytype_tv;
        RelativeLayout pay_item_paytype_rl;

        public CusViewHolder(View itemView) {
            super(itemView);
            pay_item_paytype_rl = (RelativeLayout) itemView.findViewById(R.id.pay_item_paytype_rl);
            pay_item_paytype_iv = (ImageView) itemView.findViewById(R.id.pay_item_paytype_iv);
            pay_item_paytype_tv = (TextView) itemView.findViewById(R.id.pay_item_paytype_tv);
            pay_item_select_iv = (ImageView) itemView.findViewById(R.id.pay_item_select_iv);
        }
    }
}
