/*
 * Shows the comment_list of an EvaluItem in a RecyclerView, and EvaluViewHolder renders each
 * comment. When the row three from the end is bound, the adapter calls OnLoadMoreListener, so the
 * owner can fetch more before the user reaches the bottom. setList replaces the whole EvaluItem
 * and redraws.
 */
package com.nortavo.kuaidian.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.model.CommentList;
import com.nortavo.kuaidian.model.EvaluItem;
import com.nortavo.kuaidian.model.EvaluViewHolder;

import java.util.ArrayList;

public class EvalusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "EvalusAdapter";
    private OnLoadMoreListener mOnLoadMoreListener;
    private Context mContext;
    private ArrayList<CommentList> commentLists;
    private EvaluItem evaluItems;


    /**
     * Leaves commentLists and the listener null, so the list shows zero rows and never asks for
     * more until setList provides data.
     */
    public EvalusAdapter(Activity activity) {
        mContext = activity;
    }

    /**
     * result must not be null, because getComment_list is called on it at once.
     */
    public EvalusAdapter(Activity activity, EvaluItem result,OnLoadMoreListener mOnLoadMoreListener) {
        mContext = activity;
        evaluItems = result;
        commentLists = result.getComment_list();
        this.mOnLoadMoreListener=mOnLoadMoreListener;
    }

    public void setList(EvaluItem evaluItems) {
        this.evaluItems = evaluItems;
        commentLists = evaluItems.getComment_list();
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (commentLists == null) ? 0 : commentLists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder from onCreateViewHolder is an EvaluViewHolder, so this check passes for all
        // rows.
        if (viewHolder instanceof EvaluViewHolder) {
            ((EvaluViewHolder) viewHolder).bindViewHolder(commentLists.get(position));

            // Example: with 20 comments the listener fires when position 17 is bound. With fewer
            // than 3 comments the target is negative and never matches. Rebinding that row, for
            // example by scrolling back, calls onLoadMore again.
            if (position == commentLists.size() - 3) {
                if (this.mOnLoadMoreListener != null) {
                    this.mOnLoadMoreListener.onLoadMore();
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_storeevalu, parent, false);
        return new EvaluViewHolder(mContext, v);
    }

    /**
     * 装载更多的监听器
     */
    public interface OnLoadMoreListener {
        public void onLoadMore();
    }


}
