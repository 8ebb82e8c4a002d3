/*
 * Feeds a RecyclerView with goods rows, optionally led by a header view, and lets each row change
 * how many of its item are in the cart. The adapter maps list positions to goodsList, shifting by
 * one on the main screen, where position 0 is the header. CusViewHolder binds each item's text and
 * image and wires its buttons. The plus buttons go through incrementCount, which checks stock and
 * the purchase limit before asking CartManager to add one. The minus button goes through
 * decrementCount, which asks CartManager to remove one and notifies the listener. After each
 * change the count is read back from the CartManager singleton, the state every row and the detail
 * dialog share.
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

import java.util.ArrayList;

public class ListGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private ArrayList<HotGoods> goodsList;
    /**
     * Returned by getItemViewType for position 0, whether or not a header view was supplied.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 0; //goods list view holder是header
    private static final int ITEM_VIEW_TYPE_ITEM = 1;//goods list view holder是item
    /**
     * When non-null, getItemCount reports one extra row, and on the main screen that row shows
     * this same View instance.
     */
    private final  View header;//RecylerView的header
    /**
     * Also handed to the animation helper and the detail dialog; decrementCount calls it directly
     * after each successful removal.
     */
    private OnCartNumChangeListener mOnCartNumChangeListener;

    // 动画
    private ShopCartAnimHelper mAnimHelper;

    public ListGoodsAdapter(Context context, View header, ArrayList<HotGoods> list, OnCartNumChangeListener listener) {
        this.context = context;
        this.goodsList = list;
        this.header = header;

        // Any context that is not a MainActivity is cast to GoodsListActivity, so constructing
        // this with another Activity type throws ClassCastException.
        if (context instanceof MainActivity)
            this.mAnimHelper = new ShopCartAnimHelper((MainActivity)context, listener);
        else
            this.mAnimHelper = new ShopCartAnimHelper((GoodsListActivity)context, listener);

        this.mOnCartNumChangeListener = listener;
    }

    public void setList(ArrayList<HotGoods> list) {
        // The new list replaces the old reference rather than being merged, and
        // notifyDataSetChanged makes every visible row rebind against it.
        this.goodsList = list;
        notifyDataSetChanged();
    }
    /**
     * if this position is header.
     */
    public boolean isHeader(int position) {
        return (position == 0);
    }
    /**
     * A header-type row gets the shared header View only on the main screen and only when header
     * is non-null; every other case falls through and inflates a goods row.
     */
    @Override
    public CusViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //如果加入header，则启用头
        if(context instanceof MainActivity && viewType == ITEM_VIEW_TYPE_HEADER){

            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View v = inflater.inflate(R.layout.home_fragment_header,viewGroup,false);
            // With no header, the header-type row at position 0 falls through and is built as an
            // ordinary goods row.
            if(header != null){
                return new CusViewHolder(header);
            }
        }
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View v = inflater.inflate(R.layout.supermarket_goods_list_item,viewGroup,false);
        CusViewHolder cusViewHolder = new CusViewHolder(v);
        // Stores the view type (0 or 1) on the row's view.
        cusViewHolder.itemView.setTag(viewType);
        return cusViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        //如果是主页面，则第一个元素为header
        if(context instanceof MainActivity){
            // The header row needs no binding because its content comes from the View passed to
            // the constructor.
            if(isHeader(position)){//第一个元素是header，我们不需要监听
            }else{
                CusViewHolder cusViewHolder = (CusViewHolder)viewHolder;
                // Rows map to goodsList with an offset of one: position 1 binds index 0, position
                // 3 binds index 2.
                if( position<getItemCount() && position>=0){
                    cusViewHolder.bindViewHolder(goodsList.get(position-1));
                }
            }
        }
        else{
            CusViewHolder cusViewHolder = (CusViewHolder)viewHolder;
            // Outside the main screen there is no offset: each position binds goodsList.get(position),
            // including position 0.
            cusViewHolder.bindViewHolder(goodsList.get(position));
        }
    }

    @Override
    public int getItemCount() {
//        视图包括header
        if(header != null)
            return  goodsList.size()+1;
        // For example, 5 goods with a header give 6 rows; without one, 5.
        return goodsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? ITEM_VIEW_TYPE_HEADER:ITEM_VIEW_TYPE_ITEM;
    }

    /**
     * The view lookups run once per holder, while mGoods is replaced on every bind. The click
     * listeners read mGoods, not the goods parameter, so a recycled holder acts on the item it
     * currently shows.
     */
    public class CusViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout mGoodsCountHiddenLayout;
        public ImageView mGoodsCountMinusImageView;
        public ImageView mGoodsCountPlusImageView;
        public ImageView mGoodsCountPlusOriginImageView;
        public TextView mGoodsCountTextView;
        public RelativeLayout mGoodsItemLayout;
        public TextView mGoodsNameTextView;
        public TextView mGoodsOriginPriceTextView;
        public ImageView mGoodsPicImageView;
        public TextView mGoodsPriceTextView;
        public LinearLayout mGoodsSoldOutImageView;
        public TextView mGoodsSpecTextView;
        public LinearLayout mGoodsSpecialTagLayout;

        /**
         * 当前绑定的商品
         */
        public HotGoods mGoods;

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
         * 减一件商品，同时获取该商品的数量
         */
        private int decrementCount(HotGoods goods){
            // Stays 0 if the cart rejects the decrement.
            int count = 0;
            Log.e("----", "---");
            try{
                // The order matters: remove one, notify the listener, then read back the new count
                // for the caller to show.
                CartManager.getInstance().decrementGoodsCount(goods);

                if(mOnCartNumChangeListener!=null){
                    mOnCartNumChangeListener.onCartNumberDecrement();
                }

                count = CartManager.getInstance().getGoodsCount(goods);

            }catch (BadCountException e){
                // On failure the listener is not notified and 0 is returned whatever the cart
                // holds, so toggleHidden then collapses the counter.
                Log.e("----", "BadCountException");
                e.printStackTrace();
            }
            return count;
        }

        /**
         * 增加一件商品，同时获取该商品的数量
         * @throws OutOfStockException 库存不够或超过限购数量时
         */
        private int incrementCount(HotGoods goods)throws OutOfStockException {
            // This is the count before adding, and both checks below compare against it.
            int count = CartManager.getInstance().getGoodsCount(goods);

            //检查库存
            if(!TextUtils.isEmpty(goods.getKucun()) && Integer.parseInt(goods.getKucun())<=count){
                new MaterialDialog.Builder(context).backgroundColorRes(R.color.whole_white).contentColorRes(R.color.text_view_text).content("库存不够啦")
                        .show();
                // Thrown after the dialog is shown, so the caller skips the fly-to-cart animation.
                throw new OutOfStockException();
            }
            int limit = 0;
            // An empty limit string becomes 0, which the next check treats as no limit.
            if(TextUtils.isEmpty(goods.getLimited())){
                limit = 0;
            }
            else{
                limit = Integer.parseInt(goods.getLimited());
            }

            // With limit "2" and 2 already in the cart, the add is refused and the dialog names
            // the limit.
            if(limit > 0 && count >= limit){
                new MaterialDialog.Builder(context).backgroundColorRes(R.color.whole_white).contentColorRes(R.color.text_view_text).content("每个用户限购"+limit+"件该商品").show();
                throw new OutOfStockException();
            }
            try {
                CartManager.getInstance().incrementGoodsCount(goods);
                count = CartManager.getInstance().getGoodsCount(goods);
            }
            catch (BadCountException e){
                //提示不能再多了
                new MaterialDialog.Builder(context).content("不能更多了").show();
                // This path does not throw, so the caller still updates the counter and runs the
                // animation using the unchanged count.
                count = CartManager.getInstance().getGoodsCount(goods);
            }
            return count;
        }

        /**
         * 隐藏和显示+-数量视图
         */
        private boolean toggleHidden(int count){
            boolean isDisplay = false;
            // With at least one in the cart, the lone plus hides and the minus/count/plus group
            // shows; at zero the reverse happens and the text resets to 0.
            if(count > 0){
                //有商品，显示+-数量
                mGoodsCountPlusOriginImageView.setVisibility(View.GONE);
                mGoodsCountHiddenLayout.setVisibility(View.VISIBLE);

                mGoodsCountTextView.setText(String.valueOf(count));
                isDisplay = true;
            }
            else{
                //没有商品，去掉+-数量
                mGoodsCountPlusOriginImageView.setVisibility(View.VISIBLE);
                mGoodsCountTextView.setText(String.valueOf(0));
                mGoodsCountHiddenLayout.setVisibility(View.GONE);
            }
            return isDisplay;
        }

        public void bindViewHolder(final HotGoods goods){

            // Must be set before the listeners below are attached, since they all read this field.
            mGoods = goods;
            //商品
            mGoodsNameTextView.setText(mGoods.getTitle());//商品名称
            mGoodsSpecTextView.setText(mGoods.getGuige());//规格
            mGoodsPriceTextView.setText(String.valueOf(mGoods.getSell_price()));//卖价
            mGoodsOriginPriceTextView.setText(String.valueOf(mGoods.getOrigin_price()));//原价
            mGoodsCountTextView.setText(String.valueOf(CartManager.getInstance().getGoodsCount(mGoods)));//显示数量
            Log.e("listgoodsadapter", String.valueOf(CartManager.getInstance().getGoodsCount(mGoods)));
            //＋，显示+－数量
            mGoodsCountPlusOriginImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("++++", "click");
                    // With no token on either activity, the login screen opens and nothing is
                    // added; other contexts skip this check.
                    if(context instanceof MainActivity){
                        if( ((MainActivity)context).getToken() == null){
                            context.startActivity(new Intent(context, LoginActivity.class));
                            return;
                        }
                    }else if(context instanceof GoodsListActivity){
                        if( ((GoodsListActivity)context).getToken() == null){
                            context.startActivity(new Intent(context, LoginActivity.class));
                            return;
                        }
                    }
                    try {
                        int count = incrementCount(mGoods);
                        mGoodsCountTextView.setText(String.valueOf(count));
                        // After the first add this swaps the lone plus for the counter group.
                        toggleHidden(count);

                        mAnimHelper.show(v);
                    } catch (OutOfStockException exception) {
                        Log.e("++++" , "OutOfStockException");
                        exception.printStackTrace();
                    }
                }
            });

            //+
            mGoodsCountPlusImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This plus is only visible once the count is above zero, which already
                    // required passing the login check on the lone plus.
                    Log.e("++++" , "click1");

                    try {
                        mGoodsCountTextView.setText(String.valueOf(incrementCount(mGoods)));
                        mAnimHelper.show(v);
                    } catch (OutOfStockException exception) {
                        Log.e("++++", "OutOfStockException");
                        exception.printStackTrace();
                    }
                }
            });

            //-
            mGoodsCountMinusImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("----", "click");
                    // Removing the last one hides the counter group and brings the lone plus back.
                    toggleHidden(decrementCount(mGoods));
                }
            });

            //点击商品事件 弹出详情窗口
            mGoodsItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog gets the shared listener plus a callback that rereads the cart
                    // count, so this row's counter stays in step with changes made inside the
                    // dialog.
                    new GoodsDetailDialog(context, mGoods, mOnCartNumChangeListener, new GoodsDetailDialog.OnCountChangeListener() {
                        @Override
                        public void onCountChange() {
                            int count = CartManager.getInstance().getGoodsCount(mGoods);
                            toggleHidden(count);
                        }
                    }).show();
                }
            });

            // Sets the counter's visibility from the cart on every bind, so a recycled holder does
            // not keep the previous item's state.
            toggleHidden(CartManager.getInstance().getGoodsCount(mGoods));

            //图像
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(mGoodsPicImageView, R.mipmap.goods_default_small, R.mipmap.goods_default_small);
            // No request is made when the picture URL is empty.
            if(!TextUtils.isEmpty(mGoods.getPic())){
                VolleySingleton.getVolleySingleton(context).getImageLoader().get(mGoods.getPic(),listener);
            }
            //原来价钱
            mGoodsOriginPriceTextView.setVisibility(View.GONE);

            //特殊标签
            mGoodsSpecialTagLayout.setVisibility(View.VISIBLE);

            // 商品状态
            mGoodsSoldOutImageView.setVisibility(View.GONE);

        }
    }

}
