/*
 * Shows second-level goods categories with one highlighted position. A selected row gets a rounded
 * whole-color background and white text, and others get no background and hint-colored text. As in
 * the category list, setSelectedPosition only stores the index, so rows change only when they are
 * rebound.
 */
package com.nortavo.kuaidian.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.model.GoodsCategory;

import java.util.ArrayList;

public class GoodsSubCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static and shared. select and unselect read colors through it, so the application context
     * of the last constructor's context serves every holder (an activity kept here would leak).
     */
    private static Context context;
    /**
     * Must not be null, because getItemCount and onBindViewHolder use it directly.
     */
    private ArrayList<GoodsCategory.SubCategory> subCategoryList;
    /**
     * 选中的position
     */
    private int mSelectedPosition = 0;

    /**
     * 数据
     * 
     * @param ctx
     * @param subCategoryList
     */
    public GoodsSubCategoryAdapter(Context ctx, ArrayList<GoodsCategory.SubCategory> subCategoryList) {
        // Every holder reads its text colors through this static application context.
        GoodsSubCategoryAdapter.context = ctx.getApplicationContext();
        this.subCategoryList = subCategoryList;
    }

    public void setList(ArrayList<GoodsCategory.SubCategory> subCategoryList) {
        this.subCategoryList = subCategoryList;
        this.notifyDataSetChanged();

    }

    /**
     * 获取选中的position
     * 
     * @return
     */
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * 设置选中的position
     * 
     * @param position
     */
    public void setSelectedPosition(int position) {
        // No notify call here; the caller must trigger a rebind for the highlight to move.
        this.mSelectedPosition = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.supermarket_sub_category_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        GoodsCategory.SubCategory subCategory = subCategoryList.get(position);
        viewHolder.mGoodsSubCategoryTextView.setText(subCategory.getName());
        // Marking the holder not recyclable on each bind keeps RecyclerView from putting it back
        // into its pool, so it is not reused for other positions.
        viewHolder.setIsRecyclable(false);
        // Both branches run because an earlier bind of this holder may have left it highlighted.
        if (position == mSelectedPosition) {
            viewHolder.select();
        } else {
            viewHolder.unselect();
        }

    }

    @Override
    public int getItemCount() {
        return subCategoryList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * 二级分类名称
         */
        public TextView mGoodsSubCategoryTextView;

        /**
         * 二级分类Item布局
         */
        public LinearLayout mGoodsSubCategoryLayout;


        public ViewHolder(View view) {
            super(view);

            mGoodsSubCategoryLayout = (LinearLayout) view.findViewById(R.id.supermarket_sub_category_item_layout);
            mGoodsSubCategoryTextView = (TextView) view.findViewById(R.id.supermarket_sub_category_textview);

        }

        // select the item
        public void select() {
            // The selected look is the rounded whole-color shape with white text.
            mGoodsSubCategoryLayout.setBackgroundResource(R.drawable.shape_wholecolor_radius_5);
            mGoodsSubCategoryTextView.setTextColor(context.getResources().getColor(R.color.white));

        }

        // unselect the item
        public void unselect() {
            // Resource 0 removes the background drawable that select set.
            mGoodsSubCategoryLayout.setBackgroundResource(0);
            mGoodsSubCategoryTextView.setTextColor(context.getResources().getColor(R.color.text_view_hint));
        }

    }

}
