/*
 * Shows at most three recommended goods, each with its picture, title, origin price and sell
 * price. Pictures load through the global Universal Image Loader instance with the application's
 * shared display options. Tapping a row opens GoodsDetailDialog with the cart listener given to
 * the constructor, and setList swaps the list and redraws.
 */
package com.nortavo.kuaidian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.customerview.GoodsDetailDialog;
import com.nortavo.kuaidian.listener.OnCartNumChangeListener;
import com.nortavo.kuaidian.model.HotGoods;

import java.util.ArrayList;

public class HomeRecommendGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<HotGoods> goodsList;
    private ImageLoader imageLoader;
    private OnCartNumChangeListener cartNumChangeListener;
    public HomeRecommendGoodsAdapter(Context context, ArrayList<HotGoods> goodsList, OnCartNumChangeListener onCartNumChangeListener) {
        mContext = context;
        this.goodsList = goodsList;
        imageLoader = ImageLoader.getInstance();
        this.cartNumChangeListener = onCartNumChangeListener;
    }
    public void setList(ArrayList<HotGoods> goodsList){
        this.goodsList = goodsList;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        // A null list gives 0 rows; otherwise the list size is capped at three, so 5 goods give 3
        // rows and 2 goods give 2.
        return goodsList == null ? 0 : Math.min(goodsList.size(), 3);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Only positions 0 to 2 are shown and get data. The cast holds
        // because onCreateViewHolder always returns a CusViewHolder.
        if (position < getItemCount() && position <= 2) {
            final HotGoods hotGoods = goodsList.get(position);
            final CusViewHolder holder = (CusViewHolder) viewHolder;
            // An empty pic skips displayImage, so a recycled row keeps whatever picture it showed
            // before.
            if(!TextUtils.isEmpty(hotGoods.getPic())){
                imageLoader.displayImage(hotGoods.getPic(),holder.home_recommedgoods_pic, QsdApplication.options);
            }
            holder.home_recommedgoods_name.setText(hotGoods.getTitle());
            // Both prices get a "￥ " prefix through plain string concatenation, with no number
            // formatting.
            holder.home_recommedgoods_orignprice.setText("￥ "+hotGoods.getOrigin_price());
            holder.home_recommedgoods_sellprice.setText("￥ "+hotGoods.getSell_price());
            // The click listener is replaced on every bind, so a recycled row opens the dialog for
            // the goods it now shows.
            setListener(holder,hotGoods);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_home_recommendgoods, viewGroup, false);
        return new CusViewHolder(view);
    }
    /**
     * Each tap builds a new GoodsDetailDialog and passes it the cart listener. This adapter's own
     * count callback only logs, so no row here is redrawn.
     */
    private void setListener(final RecyclerView.ViewHolder holder, final HotGoods goods){
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsDetailDialog goodsDetailDialog = new GoodsDetailDialog(mContext,goods,cartNumChangeListener,new GoodsDetailDialog.OnCountChangeListener(){


                    @Override
                    public void onCountChange() {
                        Log.e("setListener","onCountChange");
                    }
                });
                goodsDetailDialog.show();
            }
        });
    }
    /**
     * Views of one recommended-goods row, looked up once by id from item_home_recommendgoods.
     */
    public  class CusViewHolder extends RecyclerView.ViewHolder{
        public ImageView home_recommedgoods_pic;
        public TextView home_recommedgoods_name;
        public TextView home_recommedgoods_orignprice;
        public TextView home_recommedgoods_sellprice;
        public CusViewHolder(View view) {
            super(view);

            home_recommedgoods_pic = (ImageView) itemView.findViewById(R.id.home_recommedgoods_pic);
            home_recommedgoods_name = (TextView) itemView.findViewById(R.id.home_recommedgoods_name);
            home_recommedgoods_sellprice = (TextView) itemView.findViewById(R.id.home_recommedgoods_sellprice);
            home_recommedgoods_orignprice = (TextView) itemView.findViewById(R.id.home_recommedgoods_orignprice);
        }
    }
}
