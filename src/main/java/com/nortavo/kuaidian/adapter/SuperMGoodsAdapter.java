/*
 * Binds HotGoods entries to grid cells of a RecyclerView and lets the user add or remove each one
 * from the CartManager singleton. onBindViewHolder fills a cell, attaches click handlers through
 * setListener, and passes the cart count to ViewHolder.toggleHidden, which swaps between the plain
 * price bar and the count controls. The plus and minus handlers go through incrementCount and
 * decrementCount, which check stock and purchase limits and show a dialog when they refuse.
 * decrementCount reports to the OnCartNumChangeListener directly, while the plus paths run
 * ShopCartAnimHelper, which is built with the same listener. Near the end of the list the adapter
 * messages the supplied Handler so more goods can be loaded and handed back through setList.
 */
package com.nortavo.kuaidian.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.activity.BaseActivity;
import com.nortavo.kuaidian.activity.LoginActivity;
import com.nortavo.kuaidian.activity.MainActivity;
import com.nortavo.kuaidian.customerview.GoodsDetailDialog;
import com.nortavo.kuaidian.exception.BadCountException;
import com.nortavo.kuaidian.exception.OutOfStockException;
import com.nortavo.kuaidian.listener.OnCartNumChangeListener;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.model.HotGoods;
import com.nortavo.kuaidian.utils.ShopCartAnimHelper;

import java.util.ArrayList;

public class SuperMGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<HotGoods> goodsList;
    private ImageLoader imageLoader;
    private ShopCartAnimHelper mAnimHelper;
    private Handler handler;
    private OnCartNumChangeListener mOnCartNumChangeListener;
    /**
     * Picks between the two cell layouts in onCreateViewHolder; it stays false unless the
     * five-argument constructor sets it.
     */
    private boolean isHeightItem=false;

    /**
     * Uses the shorter cell layout; handler may be null, and then the load-more message is never
     * sent.
     */
    public SuperMGoodsAdapter(Activity context, ArrayList<HotGoods> curData,
                              OnCartNumChangeListener listener,
                              Handler handler) {
        this.context = context;
        this.goodsList = curData;
        this.handler = handler;
        mAnimHelper = new ShopCartAnimHelper(context, listener);
        mOnCartNumChangeListener = listener;
        imageLoader = ImageLoader.getInstance();

    }

    /**
     * Same as the other constructor, but lets the caller pick the taller cell layout (true) or the
     * shorter one (false).
     */
    public SuperMGoodsAdapter(Activity context, ArrayList<HotGoods> curData,
                              OnCartNumChangeListener listener,
                              Handler handler,boolean isHeightItem) {
        this.context = context;
        this.goodsList = curData;
        this.handler = handler;
        this.isHeightItem=isHeightItem;
        mAnimHelper = new ShopCartAnimHelper(context, listener);
        mOnCartNumChangeListener = listener;
        imageLoader = ImageLoader.getInstance();

    }

    /**
     * Static, so every adapter and holder shares one value; each holder's pre-draw listener
     * overwrites it with that cell's measured height, so it holds the height of whichever cell
     * drew last and stays 0 until any cell has drawn.
     */
    public static int itemHeight;
    public int getItemHeight(){
        return itemHeight;
    }

    /**
     * Replaces the list reference rather than copying its contents, then redraws every cell.
     */
    public void setList(ArrayList<HotGoods> list) {
        this.goodsList = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder vh = null;
        if (isHeightItem){
                vh = new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.supermarket_goods_grid2_item, viewGroup, false));
        }else{
            vh = new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.supermarket_goods_grid2_low_item, viewGroup, false));
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        ViewHolder viewHolder = (ViewHolder) holder;

            // getItemCount is the list size, so this guard only skips positions past the end of
            // the list.
            if (pos < getItemCount()) {
                final HotGoods goods = this.goodsList.get(pos);
                // Holders are recycled, so both tags are reset on every bind; nothing in this
                // adapter turns them back on.
                viewHolder.mGoodsSoldOutTagImageView.setVisibility(View.GONE);
                viewHolder.mGoodsSpecialTagLayout.setVisibility(View.GONE);
                viewHolder.mGoodsNameTextView.setText(goods.getTitle());
                viewHolder.mGoodsSpecTextView.setText(goods.getGuige());
                viewHolder.mGoodsPriceTextView.setText(String.valueOf(goods.getSell_price()));
                if (!TextUtils.isEmpty(goods.getPic())) {
                    imageLoader.displayImage(goods.getPic(), viewHolder.mGoodsPicImageView, QsdApplication.options);
                }

                setListener(viewHolder, goods);

                // This must come after the price text is set, because toggleHidden copies
                // mGoodsPriceTextView's text into the hidden price view.
                int goodsCount = CartManager.getInstance().getGoodsCount(goods);
                viewHolder.toggleHidden(goodsCount);

                // Ask for the next page when nearing the end of the list
                if (pos == this.goodsList.size() - 5 && this.handler != null) {
                    // With 20 goods this fires when position 15 binds; with fewer than five goods
                    // it never fires, and it fires again each time position 15 is rebound, for
                    // example after scrolling back.
                    handler.sendEmptyMessage(1);
                }

            }

    }




    /**
     * Runs on every bind, so a recycled holder gets new listeners that capture its current goods
     * in place of the old ones.
     */
    private void setListener(final ViewHolder viewHolder, final HotGoods goods) {
        viewHolder.mGoodsItemClickAreaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog changes the cart itself; the callback re-reads the count so that this
                // cell's controls match the cart afterwards.
                new GoodsDetailDialog(context, goods, mOnCartNumChangeListener, new GoodsDetailDialog.OnCountChangeListener() {
                    @Override
                    public void onCountChange() {
                        Log.e("setListener", "onCountChange");
                        viewHolder.toggleHidden(CartManager.getInstance().getGoodsCount(goods));

                    }
                }).show();
            }
        });
        viewHolder.mGoodsCountPlusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("mGoodsCountPlus", "mGoodsCountPlusImageView");
                // A context that is neither MainActivity nor BaseActivity leaves token null, which
                // also sends the user to LoginActivity.
                String token = null;
                if (context instanceof MainActivity) {
                    token = ((MainActivity) context).getToken();
                } else if (context instanceof BaseActivity) {
                    token = ((BaseActivity) context).getToken();
                }
                if (token == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {

                    // When incrementCount refuses, it has already shown its dialog, so
                    // toggleHidden and the animation are skipped and the exception is only
                    // printed.
                    try {
                        incrementCount(goods);
                        viewHolder.toggleHidden(CartManager.getInstance().getGoodsCount(goods));
                        mAnimHelper.show(v);
                    } catch (OutOfStockException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        viewHolder.mGoodsCountPlusImageViewHidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("PlusPlus", "PlusPlus");
                try {
                    // The count controls are already showing here, so only the number is updated
                    // instead of calling toggleHidden.
                    viewHolder.mGoodsCountTextView.setText(String.valueOf(incrementCount(goods)));
                    mAnimHelper.show(v);
                } catch (OutOfStockException e) {
                    e.printStackTrace();
                }
            }
        });
        viewHolder.mGoodsCountMinusImageViewHidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("MinusMinus", "MinusMinus");
                // decrementCount handles its own errors; toggleHidden then switches back to the
                // plain price bar once the count reaches 0.
                decrementCount(goods);
                viewHolder.toggleHidden(CartManager.getInstance().getGoodsCount(goods));
            }
        });
    }

    /**
     * Returns the count after the change; on BadCountException a dialog is shown, the listener is
     * not told, and the unchanged cart count is returned.
     */
    private int decrementCount(HotGoods goods) {
        int count;
        try {
            CartManager.getInstance().decrementGoodsCount(goods);
            if (mOnCartNumChangeListener != null) {
                mOnCartNumChangeListener.onCartNumberDecrement();
            }
            count = CartManager.getInstance().getGoodsCount(goods);
        } catch (BadCountException e) {
            new MaterialDialog.Builder(context)
                    .backgroundColorRes(R.color.whole_white)
                    .contentColorRes(R.color.text_view_text)
                    .content("已经没有了")
                    .show();
            count = CartManager.getInstance().getGoodsCount(goods);
        }
        return count;
    }

    /**
     * Checks stock first and then the per-user limit, both against the count before adding.
     * Example: kucun "3" with 3 already in the cart throws; an empty kucun with limited "2" and 1
     * in the cart adds one and returns 2. An empty kucun skips the stock check, and an empty or
     * non-positive limit means no limit.
     */
    private int incrementCount(HotGoods goods) throws OutOfStockException {
        int count;
        int nowCount = CartManager.getInstance().getGoodsCount(goods);
        if (!TextUtils.isEmpty(goods.getKucun()) && Integer.parseInt(goods.getKucun()) <= nowCount) {
            new MaterialDialog.Builder(context)
                    .backgroundColorRes(R.color.whole_white)
                    .contentColorRes(R.color.text_view_text)
                    .content("库存不够啦")
                    .show();
            throw new OutOfStockException();
        } else {

            int limit = TextUtils.isEmpty(goods.getLimited()) ? 0 : Integer.parseInt(goods.getLimited());
            if (limit > 0 && nowCount >= limit) {
                new MaterialDialog.Builder(context)
                        .backgroundColorRes(R.color.whole_white)
                        .contentColorRes(R.color.text_view_text)
                        .content("每个用户限购" + limit + "件该商品")
                        .show();
                throw new OutOfStockException();
            }

            try {
                CartManager.getInstance().incrementGoodsCount(goods);
                count = CartManager.getInstance().getGoodsCount(goods);
            } catch (BadCountException ex) {
                new MaterialDialog.Builder(context)
                        .content("不能更多了")
                        .show();
                count = CartManager.getInstance().getGoodsCount(goods);
            }
            return count;
        }
    }

    @Override
    public int getItemCount() {
        return this.goodsList.size();
    }

    /**
     * Holds one cell's views. The visible bottom bar (price and plus) and the hidden set (price
     * copy, alpha layer, minus, plus and count) are swapped by toggleHidden.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mGoodsAlphaLayoutHidden;
        public RelativeLayout mGoodsBottomLayout;
        public RelativeLayout mGoodsBottomLayoutHidden;
        public ImageView mGoodsCountMinusImageViewHidden;
        public ImageView mGoodsCountPlusImageView;
        public ImageView mGoodsCountPlusImageViewHidden;
        public TextView mGoodsCountTextView;
        public FrameLayout mGoodsItemClickAreaLayout;
        public TextView mGoodsNameTextView;
        public ImageView mGoodsPicImageView;
        public LinearLayout mGoodsPriceLayoutHidden;
        public TextView mGoodsPriceTextView;
        public TextView mGoodsPriceTextViewHidden;
        public ImageView mGoodsSoldOutTagImageView;
        public TextView mGoodsSpecTextView;
        public RelativeLayout mGoodsSpecialTagLayout;

        public ViewHolder(final View itemView) {
            super(itemView);
            ViewTreeObserver vto = itemView.getViewTreeObserver();
            // Runs before every draw of the cell and returns true so drawing goes ahead; it writes
            // the adapter's static itemHeight.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    itemHeight = itemView.getMeasuredHeight();
                    return true;
                }
            });

            this.mGoodsAlphaLayoutHidden = (LinearLayout) itemView.findViewById(R.id.supermarket_goods_alpha_hidden_layout);
            this.mGoodsBottomLayout = (RelativeLayout) itemView.findViewById(R.id.supermarket_goods_price_plus_layout);
            this.mGoodsBottomLayoutHidden = (RelativeLayout) itemView.findViewById(R.id.supermarket_goods_minus_plus_layout);
            this.mGoodsCountMinusImageViewHidden = (ImageView) itemView.findViewById(R.id.supermarket_goods_count_minus_hidden);
            this.mGoodsCountPlusImageView = (ImageView) itemView.findViewById(R.id.supermarket_goods_count_plus);
            this.mGoodsCountPlusImageViewHidden = (ImageView) itemView.findViewById(R.id.supermarket_goods_count_plus_hidden);
            this.mGoodsCountTextView = (TextView) itemView.findViewById(R.id.supermarket_goods_count_hidden);
            this.mGoodsItemClickAreaLayout = (FrameLayout) itemView.findViewById(R.id.supermarket_goods_item_click_area);
            this.mGoodsNameTextView = (TextView) itemView.findViewById(R.id.supermarket_goods_name);
            this.mGoodsPicImageView = (ImageView) itemView.findViewById(R.id.supermarket_goods_pic);
            this.mGoodsPriceLayoutHidden = (LinearLayout) itemView.findViewById(R.id.supermarket_goods_price_hidden_layout);
            this.mGoodsPriceTextView = (TextView) itemView.findViewById(R.id.supermarket_goods_price);
            this.mGoodsPriceTextViewHidden = (TextView) itemView.findViewById(R.id.supermarket_goods_price_hidden);
            this.mGoodsSoldOutTagImageView = (ImageView) itemView.findViewById(R.id.supermarket_goods_sold_out_tag);
            this.mGoodsSpecTextView = (TextView) itemView.findViewById(R.id.supermarket_goods_spec);
            this.mGoodsSpecialTagLayout = (RelativeLayout) itemView.findViewById(R.id.supermarket_goods_special_tag);
        }

        // Shows the count controls when the goods are in the cart, the plain price bar otherwise
        private boolean toggleHidden(int goodsCount) {
            boolean result = false;
            // Both zero and negative counts fall to the plain price bar.
            if (goodsCount > 0) {
                mGoodsBottomLayout.setVisibility(View.GONE);
                mGoodsPriceLayoutHidden.setVisibility(View.VISIBLE);
                mGoodsAlphaLayoutHidden.setVisibility(View.VISIBLE);
                mGoodsBottomLayoutHidden.setVisibility(View.VISIBLE);
                mGoodsPriceTextViewHidden.setText(mGoodsPriceTextView.getText());
                mGoodsCountTextView.setText(String.valueOf(goodsCount));
                result = true;
            } else {
                mGoodsPriceLayoutHidden.setVisibility(View.GONE);
                mGoodsAlphaLayoutHidden.setVisibility(View.GONE);
                mGoodsBottomLayoutHidden.setVisibility(View.GONE);
                mGoodsBottomLayout.setVisibility(View.VISIBLE);
            }
            return result;
        }
    }


}
