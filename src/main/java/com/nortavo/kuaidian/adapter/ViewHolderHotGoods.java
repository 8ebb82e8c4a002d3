/*
 * Wraps a RecyclerView item whose view is itself a nested RecyclerView and fills it with hot
 * goods. bindViewHoler builds a SuperMGoodsAdapter with the taller cell layout and lays it out in
 * a two-column grid. The context must be a MainActivity, because it is cast to one and used as the
 * cart listener. The method also derives a row count and pixel heights and logs them.
 */
package com.nortavo.kuaidian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.activity.MainActivity;
import com.nortavo.kuaidian.customerview.CustomGridLayoutManager;
import com.nortavo.kuaidian.model.HotGoods;
import com.nortavo.kuaidian.utils.CommonUtils;
import com.nortavo.kuaidian.utils.xutils.util.LogUtils;

import java.util.ArrayList;

public class ViewHolderHotGoods extends RecyclerView.ViewHolder {
    RecyclerView mRecyclerView;
    private SuperMGoodsAdapter mGoodsAdapter;
    private Context mContext;

    private ArrayList<HotGoods> mArrayList;


    public ViewHolderHotGoods(Context context, View itemView) {
        super(itemView);
        // The item view is cast directly, so the root of the row layout must be a RecyclerView.
        mRecyclerView=(RecyclerView) itemView;
        mContext=context;

    }


    private final int lineNum =2;

    public void bindViewHoler(ArrayList<HotGoods> goods){
        int goodsCount=goods.size();
        LogUtils.e("i =========="+goodsCount);



        // A null handler means the nested list never asks for more pages; each bind makes a new
        // adapter.
        mGoodsAdapter = new SuperMGoodsAdapter((MainActivity)mContext, goods, ((MainActivity) mContext), null,true);



        mRecyclerView.setLayoutManager(new CustomGridLayoutManager(mContext, 2));
        mRecyclerView.setAdapter(mGoodsAdapter);

        int rows;
        // Rows are counted in groups of three, rounding up: 7 goods give 7/3 = 2 plus 1 for the
        // remainder, so 3 rows.
        if(goodsCount%3==0){
            rows=goodsCount/3;
        }else{
            rows=goodsCount/3+1;
        }
        // Each row adds the converted dim240 dimension plus 20 px; the result is logged below next
        // to a version based on a fixed 350.
        int itemHeight=CommonUtils.dp2px((int)QsdApplication.getContext().getResources().getDimension(R.dimen.dim240))*rows+rows*20;

        int itemHeight1=CommonUtils.dp2px(350)*rows+rows*20;

        LogUtils.e("itemHeight == "+itemHeight);

        LogUtils.e("itemHeight1 == "+itemHeight1);

    }
}
