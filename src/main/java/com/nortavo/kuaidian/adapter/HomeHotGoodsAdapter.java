/*
 * Feeds a RecyclerView on the home or goods-list screen with three fixed rows: a supplied header
 * view, a hot-goods row and a load-more footer. onCreateViewHolder picks the holder from the view
 * type, which equals the position, and onBindViewHolder hands the goods list to the matching
 * holder. CusViewHolder binds one HotGoods to its row and sends plus and minus taps through
 * CartManager, the shared cart singleton. After each change the row shows the count read back from
 * the cart. A successful add starts the ShopCartAnimHelper animation, and a tap on the row opens
 * GoodsDetailDialog.
 */
package com.nortavo.kuaidian.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortavo.android.volley.VolleySingleton;
import com.nortavo.android.volley.toolbox.ImageLoader;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.activity.GoodsListActivity;
import com.nortavo.kuaidian.activity.LoginActivity;
import com.nortavo.kuaidian.activity.MainActivity;
import com.nortavo.kuaidian.customerview.GoodsDetailDialog;
import com.nortavo.kuaidian.exception.BadCountException;
import com.nortavo.kuaidian.exception.OutOfStockException;
import com.nortavo.kuaidian.listener.OnCartNumChangeListener;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.model.HotGoods;
import com.nortavo.kuaidian.utils.ShopCartAnimHelper;
import com.nortavo.kuaidian.utils.xutils.util.LogUtils;

import java.util.ArrayList;

public class HomeHotGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * These view-type values double as positions 0, 1 and 2, because getItemViewType returns the
     * position itself.
     */
    public static final int ITEM_VIEW_TYPE_HEADER = 0;
    public static final int ITEM_VIEW_GOODS_ITEM  = 1;
    public static final int ITEM_VIEW_TYPE_FOOTER = 2;
    private Context context;
    private ArrayList<HotGoods> goodsList;
    private ShopCartAnimHelper mAnimHelper;
    /**
     * Header view handed in by the caller and wrapped directly for view type 0, rather than built
     * from a layout.
     */
    private final View header;
    private OnCartNumChangeListener mOnCartNumChangeListener;
    /**
     * The context must be a MainActivity or a GoodsListActivity, because any other context is cast
     * to GoodsListActivity and the cast throws ClassCastException. The same listener is given to
     * the animation helper and to the detail dialogs opened from rows.
     */
    public HomeHotGoodsAdapter(Context context, View header, ArrayList<HotGoods> goodsList,OnCartNumChangeListener onCartNumChangeListener) {
        this.context = context;
        this.goodsList = goodsList;
        this.header = header;
        if(context instanceof MainActivity){
            mAnimHelper = new ShopCartAnimHelper((MainActivity)context , onCartNumChangeListener);
        }else{
            mAnimHelper = new ShopCartAnimHelper((GoodsListActivity)context , onCartNumChangeListener);
        }

        this.mOnCartNumChangeListener = onCartNumChangeListener;
    }
    /**
     * Replaces the list reference and redraws every row. The list must not be null, because its
     * size is logged first.
     */
    public void setList(ArrayList<HotGoods> goodsList){
        this.goodsList = goodsList;
        LogUtils.e("set list size == "+goodsList.size());
        notifyDataSetChanged();
    }
    public boolean isHeader(int position){
         return  position == 0;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            LayoutInflater.from(parent.getContext()).inflate(R.layout.home_fragment_header,parent,false);
            holder = new CusViewHolder(header);
        } else if (viewType == ITEM_VIEW_GOODS_ITEM) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_hotgoods_item, parent, false);
            holder = new ViewHolderHotGoods(context, view);
            // The tag holds the view type, 1, and the detail dialog's count callback later reads
            // it back as an index into goodsList.
            holder.itemView.setTag(viewType);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loadmoregoods,parent,false);
            holder = new ViewHolderFooter(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LogUtils.e("viewHolder == "+viewHolder);
        // Only a MainActivity skips binding at position 0. In any other context, position 0 still
        // falls through to the holder-type checks below.
        if (context instanceof MainActivity && isHeader(position)) {
            // the header view is supplied ready-made, nothing to bind
        } else {
            if(viewHolder instanceof ViewHolderFooter){
                ((ViewHolderFooter)viewHolder).bindViewHoler();
            }else if(viewHolder instanceof ViewHolderHotGoods){
                ((ViewHolderHotGoods)viewHolder).bindViewHoler(goodsList);
            }

        }
    }
    @Override
    public int getItemCount() {
        // The row count is fixed at three (header, goods row and footer), whatever the size of the
        // list.
        return 3;
    }
    @Override
    public int getItemViewType(int position) {
        // The position is used as the view type, so position 0 gives ITEM_VIEW_TYPE_HEADER, 1
        // gives ITEM_VIEW_GOODS_ITEM and 2 gives ITEM_VIEW_TYPE_FOOTER. Any higher position would
        // reach the footer branch of onCreateViewHolder.
        return position;
    }

    /**
     * Holds the views of one goods row, found by id in the constructor. An id that is absent from
     * the inflated layout leaves its field null. mGoods keeps the goods bound last, so every
     * listener acts on it.
     */
    public  class CusViewHolder extends RecyclerView.ViewHolder{
        public ImageView mGoodsPicImageView;
        public ImageView mGoodsCountPlusImageView;
        public ImageView mGoodsCountMinusImageView;
        public TextView mGoodsCountTextView;
        public ImageView mGoodsCountPlusOriginImageView;
        public RelativeLayout mGoodsCountHiddenLayout;
        public TextView mGoodsNameTextView;
        public TextView mGoodsOriginPriceTextView;
        public TextView mGoodsPriceTextView;
        public LinearLayout mGoodsSoldOutImageView;
        public TextView mGoodsSpecTextView;
        public LinearLayout mGoodsSpecialTagLayout;
        public HotGoods mGoods;
        public RelativeLayout mGoodsItemLayout;
        public CusViewHolder(View itemView) {
            super(itemView);
            mGoodsCountHiddenLayout = (RelativeLayout) itemView.findViewById(R.id.supermarket_list_goods_count_hidden_layout);
            mGoodsCountMinusImageView = (ImageView) itemView.findViewById(R.id.supermarket_list_goods_count_minus);
            mGoodsCountPlusImageView = (ImageView) itemView.findViewById(R.id.supermarket_list_goods_count_plus);
            mGoodsCountPlusOriginImageView = (ImageView) itemView.findViewById(R.id.supermarket_list_goods_count_plus_origin);
            mGoodsCountTextView = (TextView) itemView.findViewById(R.id.supermarket_list_goods_count);
            mGoodsItemLayout = (RelativeLayout) itemView.findViewById(R.id.supermarket_goods_list_item_layout);
            mGoodsNameTextView = (TextView) itemView.findViewById(R.id.supermarket_list_goods_name);
            mGoodsOriginPriceTextView = (TextView) itemView.findViewById(R.id.supermarket_list_goods_origin_price);
            mGoodsPicImageView = (ImageView) itemView.findViewById(R.id.supermarket_list_goods_pic);
            mGoodsPriceTextView = (TextView) itemView.findViewById(R.id.supermarket_list_goods_price);
            mGoodsSoldOutImageView = (LinearLayout) itemView.findViewById(R.id.supermarket_list_goods_sold_out_tag);
            mGoodsSpecTextView = (TextView) itemView.findViewById(R.id.supermarket_list_goods_spec);
            mGoodsSpecialTagLayout = (LinearLayout) itemView.findViewById(R.id.supermarket_list_goods_tag);
        }

        /**
         * Fills the row from goods and installs fresh listeners on each bind, so a recycled holder
         * acts on the goods it now shows. The count comes from CartManager, not from the goods
         * object, and the prices are shown as raw numbers through String.valueOf.
         */
        public void bindViewHolder(HotGoods goods){
            mGoods = goods;
            mGoodsNameTextView.setText(mGoods.getTitle());
            mGoodsSpecTextView.setText(mGoods.getGuige());
            mGoodsPriceTextView.setText(String.valueOf(mGoods.getSell_price()));
            mGoodsOriginPriceTextView.setText(String.valueOf(mGoods.getOrigin_price()));
            mGoodsCountTextView.setText(String.valueOf(CartManager.getInstance().getGoodsCount(mGoods)));
            Log.e("listgoodsadapter",String.valueOf(CartManager.getInstance().getGoodsCount(mGoods)));
            mGoodsCountPlusOriginImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("++++","click");
                    // The first add button needs a login. If the MainActivity or GoodsListActivity
                    // has no token, the tap opens LoginActivity and returns without touching the
                    // cart. Other contexts skip the check.
                    if (context instanceof MainActivity) {
                        if (((MainActivity)context).getToken() == null ) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                            return;
                        }
                    }else if(context instanceof GoodsListActivity){
                        if (((GoodsListActivity)context).getToken() == null) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                            return;
                        }
                    }
                    // On success the new count is shown, toggleHidden swaps the add button for the
                    // counter, and the cart animation starts from the tapped view.
                    // OutOfStockException is thrown for both the stock stop and the limit stop,
                    // and it skips all three steps after incrementCount has shown its dialog.
                    try {
                        int count = incrementCount(mGoods);
                        mGoodsCountTextView.setText(String.valueOf(count));
                        toggleHidden(count);
                        mAnimHelper.show(v);
                    } catch (OutOfStockException e) {
                        Log.e("++++","OutOfStockException");
                        e.printStackTrace();
                    }
                }
            });

            // This plus button has no login check and does not call toggleHidden. It only updates
            // the count text and runs the animation.
            mGoodsCountPlusImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("++++","click1");
                    try {
                        int count = incrementCount(mGoods);
                        mGoodsCountTextView.setText(String.valueOf(count));
                        mAnimHelper.show(v);
                    } catch (OutOfStockException e) {
                        Log.e("++++","OutOfStockException");
                        e.printStackTrace();
                    }
                }
            });

            mGoodsCountMinusImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("----","click");
                    // Passing the decremented count to toggleHidden hides the counter once the
                    // count reaches 0. If the cart rejects the decrement, the returned 0 has the
                    // same effect.
                    int count = decrementCount(mGoods);
                    toggleHidden(count);
                }

            });
            //条目的点击事件
            mGoodsItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets the shared cart listener and a callback that refreshes this
                    // row when the count is changed inside the dialog.
                    GoodsDetailDialog goodsDetailDialog = new GoodsDetailDialog(context,mGoods,mOnCartNumChangeListener,new GoodsDetailDialog.OnCountChangeListener(){


                        @Override
                        public void onCountChange() {
                            // The goods is looked up by the index stored in the item view's tag,
                            // which onCreateViewHolder sets to the view type, 1.
                            toggleHidden(CartManager.getInstance().getGoodsCount(goodsList.get((Integer)itemView.getTag())));
                        }
                    });
                    goodsDetailDialog.show();
                }
            });

            // Setting visibility from the cart count on every bind stops a recycled row from
            // showing the previous goods' counter state.
            toggleHidden(CartManager.getInstance().getGoodsCount(mGoods));
            // The default small picture is used both while loading and on error. When pic is empty
            // no request is made, and the ImageView keeps whatever it showed before.
            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(mGoodsPicImageView, R.mipmap.goods_default_small, R.mipmap.goods_default_small);
            if (!TextUtils.isEmpty(mGoods.getPic())) {
                VolleySingleton.getVolleySingleton(context).getImageLoader().get(mGoods.getPic(), imageListener);
            }
            // These three are set the same way for every goods, whatever its data: the origin
            // price and sold-out tag are hidden and the special tag is shown.
            mGoodsOriginPriceTextView.setVisibility(View.GONE);
            mGoodsSpecialTagLayout.setVisibility(View.VISIBLE);
            mGoodsSoldOutImageView.setVisibility(View.GONE);
        }
        /**
         * Checks stock, then the purchase limit, then adds one through CartManager and returns the
         * cart's count afterwards. A failed check shows a dialog and throws OutOfStockException,
         * leaving the cart unchanged.
         */
        private int incrementCount(HotGoods goods) throws OutOfStockException {
            int count = CartManager.getInstance().getGoodsCount(goods);
            // An empty stock value skips this check. With stock "5", a cart count of 5 blocks the
            // add and a count of 4 passes. A non-numeric value makes Integer.parseInt throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(goods.getKucun()) && Integer.parseInt(goods.getKucun()) <= count) {
                new MaterialDialog.Builder(context)
                        .backgroundColorRes(R.color.whole_white)
                        .contentColorRes(R.color.text_view_text)
                        .content("库存不够啦")
                        .show();
                throw new OutOfStockException();
            }
            // An empty limit becomes 0, which means no limit. With a limit of 2, a count of 2
            // shows the per-user limit dialog and throws, while a count of 1 goes on to the
            // increment.
            int mLimited = TextUtils.isEmpty(goods.getLimited()) ? 0 : Integer.parseInt(goods.getLimited());
            if (mLimited > 0 && count >= mLimited) {
                new MaterialDialog.Builder(context)
                        .backgroundColorRes(R.color.whole_white)
                        .contentColorRes(R.color.text_view_text)
                        .content("每个用户限购" + mLimited + "件该商品")
                        .show();
                throw new OutOfStockException();
            } else {
                // If CartManager refuses the increment with BadCountException, a "can't add more"
                // dialog is shown. The unchanged count is then returned without throwing, so
                // callers still refresh the row and run the animation.
                try {
                    CartManager.getInstance().incrementGoodsCount(goods);
                    count = CartManager.getInstance().getGoodsCount(goods);
                } catch (BadCountException e) {
                    new MaterialDialog.Builder(context)
                            .content("不能更多了")
                            .show();
                    count = CartManager.getInstance().getGoodsCount(goods);
                }
            }
            return count;
        }
        /**
         * Removes one of goods from the cart and returns the new count. The listener is told only
         * after the cart has accepted the decrement.
         */
        private int decrementCount(HotGoods goods) {
            Log.e("----","---");
            // Starting at 0 means a BadCountException from the cart makes the method return 0
            // rather than the real count.
            int count = 0;
            try {
                CartManager.getInstance().decrementGoodsCount(goods);
                if (mOnCartNumChangeListener != null) {
                    mOnCartNumChangeListener.onCartNumberDecrement();
                }
                count = CartManager.getInstance().getGoodsCount(goods);
            } catch (BadCountException e) {
                Log.e("----","BadCountException");
                e.printStackTrace();
            }
            return count;
        }
        /**
         * A count above 0 hides the first add button and shows the counter layout with the count.
         * A count of 0 or less does the reverse and shows "0". Returns true when the counter is
         * shown.
         */
        private boolean toggleHidden(int count) {
            boolean hidden = false;
            if (count > 0) {
                mGoodsCountPlusOriginImageView.setVisibility(View.GONE);
                mGoodsCountHiddenLayout.setVisibility(View.VISIBLE);
                mGoodsCountTextView.setText(String.valueOf(count));
                hidden = true;
            } else {
                mGoodsCountPlusOriginImageView.setVisibility(View.VISIBLE);
                mGoodsCountTextView.setText(String.valueOf(0));
                mGoodsCountHiddenLayout.setVisibility(View.GONE);
            }
            return hidden;
        }
    }
}
