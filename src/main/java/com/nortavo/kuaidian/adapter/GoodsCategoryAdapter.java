/*
 * Shows goods categories with one highlighted position. On bind, each row is compared with
 * mSelectedPosition, and select or unselect sets the indicator color, row background, text color
 * and check icon. setSelectedPosition only stores the index and triggers no redraw, so the caller
 * must notify the old and new rows for the highlight to move. The selection starts at 0, the int
 * default.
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
import com.nortavo.kuaidian.model.GoodsCategory;

import java.util.ArrayList;

public class GoodsCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must not be null, because getItemCount and onBindViewHolder use it directly.
     */
    private ArrayList<GoodsCategory> categoryList;
    /**
     * Static and shared. select and unselect read colors through it, so the application context
     * of the last constructor's context serves every holder (an activity kept here would leak).
     */
    private static Context context;
    /**
     * Defaults to 0, so the first category shows as selected until it is changed.
     */
    private int mSelectedPosition;

    /**
     * 数据
     * 
     * @param context
     * @param categoryList
     */
    public GoodsCategoryAdapter(Context context, ArrayList<GoodsCategory> categoryList) {
        GoodsCategoryAdapter.context = context.getApplicationContext();
        this.categoryList = categoryList;
    }

    /**
     * Keeps the selected index as is, so after a shorter list is set, the index can point past the
     * end and no row is highlighted.
     */
    public void setList(ArrayList<GoodsCategory> categoryList) {
        this.categoryList = categoryList;
        GoodsCategoryAdapter.this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.supermarket_category_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        GoodsCategory goodsCategory = categoryList.get(position);
        viewHolder.mGoodsCategoryNameTextView.setText(goodsCategory.getName());
        // Both branches are needed because a recycled holder may still carry the previous row's
        // highlight.
        if (position == mSelectedPosition) {
            viewHolder.select();
        } else {
            viewHolder.unselect();
        }

    }

    /**
     * Stores the index only; the rows change once they are rebound.
     */
    public void setSelectedPosition(int position) {
        this.mSelectedPosition = position;
    }

    public int getSelectedPosition() {
        return this.mSelectedPosition;
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * 分类名称
         */
        public TextView mGoodsCategoryNameTextView;

        /**
         * 分类Item布局
         */
        public RelativeLayout mGoodsCategoryItemLayout;

        /**
         * 分类选中标识
         */
        public TextView mGoodsCategorySelectedIndicator;

        public ImageView mSpecialCategoryImgImageView;

        public ImageView supermarket_category_select_iv;

        public ViewHolder(View view) {
            super(view);

            mGoodsCategoryItemLayout = (RelativeLayout) view.findViewById(R.id.supermarket_categroy_item_layout);
            mGoodsCategoryNameTextView = (TextView) view.findViewById(R.id.supermarket_category_name);
            mGoodsCategorySelectedIndicator = (TextView) view.findViewById(R.id.supermarket_category_selected_indicator);
            mSpecialCategoryImgImageView = (ImageView) view.findViewById(R.id.supermarket_category_img);
            // This check icon is the only view that select and unselect show or hide.
            supermarket_category_select_iv = (ImageView) view.findViewById(R.id.supermarket_category_select_iv);

        }

        public void select() {
            // Selected state: indicator and text take whole_color, the row turns
            // whole_background_grey, and the check icon is shown.
            mGoodsCategorySelectedIndicator.setBackgroundColor(context.getResources().getColor(R.color.whole_color));
            mGoodsCategoryItemLayout.setBackgroundColor(context.getResources().getColor(R.color.whole_background_grey));
            mGoodsCategoryNameTextView.setTextColor(context.getResources().getColor(R.color.whole_color));
            supermarket_category_select_iv.setVisibility(View.VISIBLE);
        }

        public void unselect() {
            // Unselected state undoes each of select's four changes: a white indicator and
            // background, hint-colored text, and a hidden icon.
            mGoodsCategorySelectedIndicator.setBackgroundColor(context.getResources().getColor(R.color.whole_white));
            mGoodsCategoryItemLayout.setBackgroundColor(context.getResources().getColor(R.color.whole_white));
            mGoodsCategoryNameTextView.setTextColor(context.getResources().getColor(R.color.text_view_hint));
            supermarket_category_select_iv.setVisibility(View.GONE);
        }
    }

}
