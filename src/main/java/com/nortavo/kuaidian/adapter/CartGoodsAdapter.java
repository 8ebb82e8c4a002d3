/*
 * Shows the shopping cart held by the CartManager singleton as RecyclerView rows and lets the user
 * select, count up, count down and remove items. The selection list is shared with the caller.
 * Each checkbox tap adds or removes the row's item and sends a Message carrying that list on the
 * handler, and setAllStatus fills or clears it. Count changes go through CartManager and then
 * update the row's count text, the fragment's price and the MainActivity cart badge. Going below
 * one, or a long press, asks for confirmation before removal, after which the list is reread from
 * CartManager.
 */
package com.nortavo.kuaidian.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortavo.android.volley.VolleySingleton;
import com.nortavo.android.volley.toolbox.ImageLoader;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.activity.MainActivity;
import com.nortavo.kuaidian.exception.BadCountException;
import com.nortavo.kuaidian.exception.OutOfStockException;
import com.nortavo.kuaidian.fragment.CartFragment;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.model.HotGoods;
import com.nortavo.kuaidian.utils.xutils.util.LogUtils;

import java.util.ArrayList;

public class CartGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Rows are bound from this list. It starts as CartManager's goods and is replaced through
     * setList.
     */
    private ArrayList<HotGoods> goodsDataSet;
    /**
     * The fragment's activity; the casts to MainActivity below require it to be one.
     */
    private Context context;
    private CartFragment cartFragment;
    private CartManager mCartManager;
    private Handler handler;

    /**
     * Replaced in the constructor by the caller's list, so selections made here are seen by
     * whoever owns that list.
     */
    private ArrayList<HotGoods> selectList = new ArrayList<>();

    /**
     * 全选状态
     */
    private boolean allStatus = false;

    /**
     * cartFragment must already be attached, since its activity becomes the context for dialogs
     * and badge updates.
     */
    public CartGoodsAdapter(CartFragment cartFragment, Handler handler, ArrayList<HotGoods> selectList) {
        this.cartFragment = cartFragment;
        context = cartFragment.getActivity();
        mCartManager = CartManager.getInstance();
        goodsDataSet = mCartManager.getGoods();
        this.handler = handler;
        this.selectList = selectList;

        Log.e("goodsDataSet", "" + goodsDataSet.size());
    }

    public void setList(ArrayList<HotGoods> list) {
        goodsDataSet = list;
        notifyDataSetChanged();
    }

    /**
     * Asks before removing an item. After removal, which also takes it out of the selection, the
     * list is read back from CartManager; if it is empty the fragment reloads, otherwise only the
     * price is refreshed. The badge is updated either way.
     */
    private void alert(final HotGoods goods) {
        new MaterialDialog.Builder(context)
                .content("要删除该商品吗？")
                .backgroundColorRes(R.color.whole_white)
                .contentColorRes(R.color.text_view_text)
                .positiveText("确定")
                .negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The item is removed from the cart and from the selection before the list
                        // is reread, so the rebuilt rows no longer include it.
                        CartManager.getInstance().removeGoods(goods);
                        selectList.remove(goods);
                        setList(CartManager.getInstance().getGoods());
                        // An empty cart leads to the fragment's reload instead of a price refresh.
                        if (goodsDataSet.size() == 0) {
                            cartFragment.reload();
                        } else {
                            notifyDataSetChanged();
                            cartFragment.refreshPrice();
                        }
                        ((MainActivity) context).onCartNumberRefresh();
                    }
                })
                .show();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_listview_item, parent, false));
    }

    /**
     * The selection becomes every row when checked, none otherwise, and the rows show it.
     */
    public void setAllStatus(boolean isChecked) {
        // Clearing first means that checking all never leaves duplicates from earlier single
        // selections.
        selectList.clear();
        if (isChecked) {
            selectList.addAll(goodsDataSet);
        }
        this.allStatus = isChecked;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ViewHolder cusViewHolder = (ViewHolder) holder;
        final HotGoods goods = goodsDataSet.get(position);

        Log.e("adapter 1", "" + cusViewHolder.mGoodsNameTextView);
        Log.e("adapter 2", "" + goods);
        cusViewHolder.mGoodsNameTextView.setText(goods.getTitle());
        cusViewHolder.mGoodsSpecTextView.setText(goods.getGuige());
        cusViewHolder.mGoodsPriceTextView.setText(String.valueOf(goods.getSell_price()));
        cusViewHolder.mGoodsCountTextView.setText(String.valueOf(mCartManager.getGoodsCount(goods)));

        // A row is checked if the item is in the selection list.
        cusViewHolder.cart_item_radio_rb.setChecked(false);
        // contains relies on HotGoods equality. The preceding reset to unchecked matters because
        // holders are recycled and may still show an earlier row's state.
        if(selectList.contains(goods)){
            cusViewHolder.cart_item_radio_rb.setChecked(true);
        }

        cusViewHolder.cart_item_radio_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("cusViewHolder.cart_item_radio_rb == "+cusViewHolder.cart_item_radio_rb.isChecked());
                // The button state is flipped by hand and then read back, so the list change
                // follows whatever the row now shows.
                cusViewHolder.cart_item_radio_rb.setChecked(!cusViewHolder.cart_item_radio_rb.isChecked());
                LogUtils.e("cusViewHolder.cart_item_radio_rb11 == "+cusViewHolder.cart_item_radio_rb.isChecked());
                if(cusViewHolder.cart_item_radio_rb.isChecked()){
                    selectList.add(goodsDataSet.get(position));
                }else{
                    selectList.remove(goodsDataSet.get(position));
                }
                // No what is set, so the handler receives what equal to 0 with the selection list
                // as obj.
                Message msg = Message.obtain();
                msg.obj = selectList;
                handler.sendMessage(msg);
            }
        });


        cusViewHolder.mGoodsCountPlusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // On OutOfStockException the count text and the price stay unchanged; the
                    // dialog was already shown inside incrementCount.
                    cusViewHolder.mGoodsCountTextView.setText(String.valueOf(incrementCount(goods)));
                    cartFragment.refreshPrice();
                } catch (OutOfStockException e) {
                    e.printStackTrace();
                }
            }
        });

        cusViewHolder.mGoodsCountMinusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At a count of 1 the minus button offers removal instead of decrementing to 0.
                if (mCartManager.getGoodsCount(goods)==1) {
                    alert(goods);
                } else {
                    cusViewHolder.mGoodsCountTextView.setText(String.valueOf(decrementCount(goods)));
                    cartFragment.refreshPrice();
                }
            }
        });

        cusViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed after the dialog opens.
                alert(goods);
                return false;
            }
        });

        // 获取并显示商品图片
        ImageLoader.ImageListener mImageListener = ImageLoader.getImageListener(cusViewHolder.mGoodsPicImageView,
                R.mipmap.goods_default_small, R.mipmap.goods_default_small);
        // The same placeholder image is shown while loading and when loading fails.
        VolleySingleton.getVolleySingleton(context).getImageLoader().get(goods.getPic(), mImageListener);

    }

    /**
     * Returns the count CartManager holds after the attempt. On BadCountException a dialog is
     * shown and the unchanged count is returned, so the badge is decremented only on success.
     */
    private int decrementCount(HotGoods goods) {
        int count;
        try {
            CartManager.getInstance().decrementGoodsCount(goods);
            ((MainActivity)context).onCartNumberDecrement();
            count = CartManager.getInstance().getGoodsCount(goods);
        } catch (BadCountException exception) {
            new MaterialDialog.Builder(context)
                    .backgroundColorRes(R.color.whole_white)
                    .contentColorRes(R.color.text_view_text)
                    .content("已经没有了")
                    .show();
            count = CartManager.getInstance().getGoodsCount(goods);
        }
        return count;
    }


    private int incrementCount(HotGoods goods) throws OutOfStockException {
        int num = CartManager.getInstance().getGoodsCount(goods);
        // 库存不足时提示并中止
        if (!TextUtils.isEmpty(goods.getKucun()) && Integer.parseInt(goods.getKucun()) <= num) {
            new MaterialDialog.Builder(context)
                    .backgroundColorRes(R.color.whole_white)
                    .contentColorRes(R.color.text_view_text)
                    .content("库存不够啦")
                    .show();
            throw new OutOfStockException();
        }
        // The increment, the badge update and the count reread happen in that order. A
        // BadCountException skips the badge and returns the count unchanged.
        try {
            CartManager.getInstance().incrementGoodsCount(goods);
            ((MainActivity) context).onCartNumberIncrement();
            num = CartManager.getInstance().getGoodsCount(goods);
        } catch (BadCountException exception) {
            new MaterialDialog.Builder(context)
                    .backgroundColorRes(R.color.whole_white)
                    .contentColorRes(R.color.text_view_text)
                    .content("不能更多了")
                    .show();
            num = CartManager.getInstance().getGoodsCount(goods);
        }
        return num;
    }

    @Override
    public int getItemCount() {
        return goodsDataSet.size();
    }

    /**
     * Looks up the cart row's views once per inflated item, so binding only has to set values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private HotGoods mGoods;
        public ImageView mGoodsPicImageView;
        public TextView mGoodsNameTextView;
        public TextView mGoodsSpecTextView;
        public TextView mGoodsPriceTextView;
        public TextView mGoodsCountTextView;
        public ImageView mGoodsCountMinusImageView;
        public ImageView mGoodsCountPlusImageView;
        public RelativeLayout cart_item_radio_rl;
        public RadioButton cart_item_radio_rb;

        public ViewHolder(View view) {
            super(view);
            mGoodsPicImageView = (ImageView) view.findViewById(R.id.cart_goods_pic);
            mGoodsNameTextView = (TextView) view.findViewById(R.id.cart_goods_name);
            mGoodsSpecTextView = (TextView) view.findViewById(R.id.cart_goods_spec);
            mGoodsPriceTextView = (TextView) view.findViewById(R.id.cart_goods_price);
            mGoodsCountTextView = (TextView) view.findViewById(R.id.cart_goods_count);
            mGoodsCountMinusImageView = (ImageView) view.findViewById(R.id.cart_goods_count_minus);
            cart_item_radio_rb = (RadioButton) view.findViewById(R.id.cart_item_radio_rb);
            mGoodsCountPlusImageView = (ImageView) view.findViewById(R.id.cart_goods_count_plus);
            cart_item_radio_rl = (RelativeLayout) view.findViewById(R.id.cart_item_radio_rl);
        }
    }

    /**
     * Footer adds nothing to ViewHolder and uses the same view lookups.
     */
    class Footer extends ViewHolder {

        public Footer(View view) {
            super(view);
        }

    }
}
