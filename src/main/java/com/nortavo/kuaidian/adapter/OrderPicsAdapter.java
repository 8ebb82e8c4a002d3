/*
 * Shows one order's pictures as a horizontal list of images loaded by URL through the app-wide
 * Volley ImageLoader. OrderAdapter's ViewHolder owns the string list, refills it on each bind and
 * then calls notifyDataSetChanged.
 */
package com.nortavo.kuaidian.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nortavo.android.volley.VolleySingleton;
import com.nortavo.android.volley.toolbox.ImageLoader;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;

import java.util.ArrayList;

public class OrderPicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Keeps the caller's list by reference, so getItemCount and onBindViewHolder see the owner's
     * edits once it notifies.
     */
    public OrderPicsAdapter(ArrayList<String> mOrderPicsDataSet){
        this.mOrderPicsDataSet = mOrderPicsDataSet;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.order_pics_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        String pic = mOrderPicsDataSet.get(position);
        // A null URL is replaced with an empty string before the loader call.
        if (pic==null){
            pic = "";
        }
        // The same placeholder image is used while loading and on error.
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(((ViewHolder)viewHolder).mPicImageView,
                R.mipmap.goods_default_small, R.mipmap.goods_default_small);
        // The loader comes from a singleton built with the application context, not this row's
        // context.
        ImageLoader imageLoader = VolleySingleton.getVolleySingleton(QsdApplication.getContext()).getImageLoader();
        imageLoader.get(pic, imageListener);
    }

    @Override
    public int getItemCount() {
        return mOrderPicsDataSet.size();
    }

    private ArrayList<String> mOrderPicsDataSet;

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public ImageView mPicImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            mPicImageView = (ImageView)itemView.findViewById(R.id.order_item_pic);
        }
    }
}
