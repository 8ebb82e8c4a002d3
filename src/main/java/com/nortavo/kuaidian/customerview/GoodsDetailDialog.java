/*
 * Pop-up showing one product's picture, name, price, spec, stock and current cart count, with plus
 * and minus controls that change the count held by the CartManager singleton. Taps go through
 * incrementCount or decrementCount, which update the cart (the plus path first checks stock and
 * the per-user limit), tell the cart-number listener and return the new count for the text view,
 * after which the count listener is called. Refusals appear as small message dialogs rather than
 * errors reaching the caller. The dialog is built in the constructor and shown later through show.
 */
package com.nortavo.kuaidian.customerview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortavo.android.volley.VolleySingleton;
import com.nortavo.android.volley.toolbox.ImageLoader;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.activity.BaseActivity;
import com.nortavo.kuaidian.activity.LoginActivity;
import com.nortavo.kuaidian.exception.BadCountException;
import com.nortavo.kuaidian.exception.OutOfStockException;
import com.nortavo.kuaidian.listener.OnCartNumChangeListener;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.model.HotGoods;

public class GoodsDetailDialog {
    private Context context;
    private OnCartNumChangeListener onCartNumChangeListener;
    private OnCountChangeListener onCountChangeListener;
    private MaterialDialog dialog;


    /**
     * The context must be a BaseActivity, since the plus button casts it to read the login token;
     * countChangeListener is called directly by both buttons and so must not be null.
     */
    public GoodsDetailDialog(final Context context, final HotGoods goods, OnCartNumChangeListener onCartNumChangeListener, final OnCountChangeListener
            countChangeListener) {
        onCountChangeListener = countChangeListener;
        this.onCartNumChangeListener = onCartNumChangeListener;
        this.context = context;

        // The second customView argument is false, so the layout is not wrapped in a scroll view.
        dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.supermarket_goods_details, false)
                .build();
        View view = dialog.getCustomView();

        ImageView picImageView = (ImageView) view.findViewById(R.id.goods_details_pic_imageview);

        //load image
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(picImageView,
                R.mipmap.goods_default_big, R.mipmap.goods_default_big);
        // Shows the default picture while loading and again if the load fails.
        VolleySingleton.getVolleySingleton(context).getImageLoader().get(
                goods.getPic(), imageListener);

        //image onclick
        picImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        RelativeLayout specialTagLayout = (RelativeLayout) view.findViewById(R.id.goods_details_special_tag);
        ImageView soldOutTagImageView = (ImageView) view.findViewById(R.id.goods_details_sold_out_tag);

        TextView originalPriceTextView = (TextView) view.findViewById(R.id.goods_details_original_price_textview);
        TextView nameTextView = (TextView) view.findViewById(R.id.goods_details_name_textview);
        TextView priceTextView = (TextView) view.findViewById(R.id.goods_details_price_textview);
        TextView specTextView = (TextView) view.findViewById(R.id.goods_details_spec_textview);
        TextView stockTextView = (TextView) view.findViewById(R.id.goods_details_stock_textview);
        final TextView countTextView = (TextView) view.findViewById(R.id.goods_details_count);

        nameTextView.setText(goods.getTitle());
        priceTextView.setText(String.valueOf(goods.getSell_price()));
        specTextView.setText(goods.getGuige());
        stockTextView.setText(String.valueOf(goods.getKucun()));
        // Starts from the cart's current quantity for this product, so reopening the dialog shows
        // what is already in the cart.
        countTextView.setText(String.valueOf(
                CartManager.getInstance().getGoodsCount(goods)));

        //add plus
        view.findViewById(R.id.goods_details_count_plus).
                setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.e("detaildialog", "click");

                        // No token means the user is not logged in: open the login screen and
                        // leave the cart untouched.
                        if (((BaseActivity) GoodsDetailDialog.this.context).getToken() == null) {
                            //user has not login, redirect to login activity
                            GoodsDetailDialog.this.context.startActivity(new Intent(GoodsDetailDialog.this.context,
                                    LoginActivity.class));
                        } else {
                            // OutOfStockException only means incrementCount refused and already
                            // showed its message; the count text and count listener are then left
                            // alone.
                            try {
                                countTextView.setText(String.valueOf(incrementCount(goods)));
                                countChangeListener.onCountChange();
                            } catch (OutOfStockException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        //minus
        view.findViewById(R.id.goods_details_count_minus).setOnClickListener(new View
                .OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("detaildialog", "click");
                // Unlike plus, minus runs without the login check.
                countTextView.setText(String.valueOf(decrementCount(goods)));
                countChangeListener.onCountChange();
            }
        });

        // The special, sold-out and original-price parts of the layout are always hidden here,
        // whatever the product data.
        specialTagLayout.setVisibility(View.GONE);
        soldOutTagImageView.setVisibility(View.GONE);
        originalPriceTextView.setVisibility(View.GONE);

    }

    /**
     * decrement count
     */
    private int decrementCount(HotGoods goods) {
        // Decrements the cart and reads back the new quantity; if the cart throws
        // BadCountException, a message dialog is shown, the cart-number listener is not called,
        // and the unchanged quantity is returned.
        int goodsCount;
        try {
            CartManager.getInstance().decrementGoodsCount(goods);
            if (onCartNumChangeListener != null) {
                onCartNumChangeListener.onCartNumberDecrement();
            }
            goodsCount = CartManager.getInstance().getGoodsCount(goods);
        } catch (BadCountException e) {
            //no goods
            new MaterialDialog.Builder(context)
                    .backgroundColorRes(R.color.whole_white)
                    .contentColorRes(R.color.text_view_text)
                    .content("\u5df2\u7ecf\u6ca1\u6709\u4e86").show();
            goodsCount = CartManager.getInstance().getGoodsCount(goods);
        }
        return goodsCount;

    }

    /**
     * increment count
     */
    private int incrementCount(HotGoods goods) throws OutOfStockException {
        // Counts against what is already in the cart. Stock example: stock "5" with 5 in the cart
        // gives 5 <= 5, so the sixth unit is refused with a message and OutOfStockException; an
        // empty stock string skips the check, and a non-numeric one makes Integer.parseInt throw
        // NumberFormatException.
        int goodsCount = CartManager.getInstance().getGoodsCount(goods);

        //check stock first
        if (!TextUtils.isEmpty(goods.getKucun())
                && Integer.parseInt(goods.getKucun()) <= goodsCount) {
            //out of stock
            new MaterialDialog.Builder(context)
                    .backgroundColorRes(R.color.whole_white)
                    .contentColorRes(R.color.text_view_text)
                    .content("\u5e93\u5b58\u4e0d\u591f\u5566").show();
            throw new OutOfStockException();
        }

        //check limit
        int limit = TextUtils.isEmpty(goods.getLimited()) ? 0 : Integer.parseInt(goods.getLimited());
        // An empty limit string becomes 0, meaning no limit. With limit 3, a count of 3 is refused
        // while a count of 2 can still go up to 3.
        if (limit > 0 && goodsCount >= limit) {
            //out of limit
            new MaterialDialog.Builder(context)
                    .backgroundColorRes(R.color.whole_white)
                    .contentColorRes(R.color.text_view_text)
                    .content("\u6bcf\u4e2a\u7528\u6237\u9650\u8d2d" + limit + "\u4ef6\u8be5\u5546\u54c1").show();
            throw new OutOfStockException();
        }

        //increment count
        try {
            // The cart changes only after both checks pass; the listener hears
            // onCartNumberRefresh, and the count is read back so the caller shows what the cart
            // really holds.
            CartManager.getInstance().incrementGoodsCount(goods);
            if (onCartNumChangeListener != null) {
                onCartNumChangeListener.onCartNumberRefresh();
            }
            goodsCount = CartManager.getInstance().getGoodsCount(goods);

        } catch (BadCountException e) {
            // bad goods count
            new MaterialDialog.Builder(context)
                    .content("\u4e0d\u80fd\u66f4\u591a\u4e86").show();
            // If the cart itself rejects the increment, a message is shown and the unchanged
            // quantity is returned without throwing.
            goodsCount = CartManager.getInstance().getGoodsCount(goods);
        }
        return goodsCount;
    }

    public void show() {
        // Gravity and animation are set on the dialog's window before it is shown, centring it
        // with the BottomDialog animation style.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.BottomDialog);
        dialog.show();
        dialog.show();
    }

    /**
     * Told after a tap has put a new count into the dialog's count text.
     */
    public interface OnCountChangeListener {
        abstract void onCountChange();
    }
}
