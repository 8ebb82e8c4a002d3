/*
 * Shows one goods item's detail screen and lets the user change its count in the cart. The goods
 * object travels in the intent under "good", and an optional "startfrom" extra picks one of two
 * setups. Coming from the goods list, the screen shows the image, name, price, spec, stock and a
 * struck-through original price. Otherwise it wires the plus and minus buttons and a tap on the
 * root frame that closes the screen. Counts are read and changed through the CartManager
 * singleton, and the cart animation helper is bound to either the goods-list or the main activity
 * instance.
 */
package com.nortavo.kuaidian.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortavo.android.volley.VolleySingleton;
import com.nortavo.android.volley.toolbox.ImageLoader;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.exception.BadCountException;
import com.nortavo.kuaidian.exception.OutOfStockException;
import com.nortavo.kuaidian.listener.OnCartNumChangeListener;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.model.HotGoods;
import com.nortavo.kuaidian.utils.CommonUtils;
import com.nortavo.kuaidian.utils.ShopCartAnimHelper;

public class ActivityGoodsDetail extends BaseActivity {

    private HotGoods mGoods;
    private TextView countTextView;
    private ImageView minusView;
    private ImageView plusView;
    private ImageView goodsImage;
    private RelativeLayout specialTagLayout;
    private ImageView soldOutTagImageView;
    private TextView originalPrice;
    private OnCartNumChangeListener onCartNumChangeListener;
    private ShopCartAnimHelper mAnimHelper;

    /**
     * The goods object must be Parcelable, since it is cast before being put. It is stored under
     * "good", the key that onCreate reads back.
     */
    public static void start(Context context, HotGoods goods) {
        Intent intent = new Intent(context, ActivityGoodsDetail.class);
        intent.putExtra("good", (Parcelable) goods);
        context.startActivity(intent);
    }

    /**
     * Passing "GoodsListActivity" as startfrom selects the display branch in onCreate. Any other
     * value, and a null one too, gives the button branch.
     */
    public static void start(Context context, HotGoods goods, String startfrom) {
        Intent intent = new Intent(context, ActivityGoodsDetail.class);
        intent.putExtra("good", (Parcelable) goods);
        intent.putExtra("startfrom", startfrom);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsdetail);
        // Both branches use the main activity instance: for the animation helper, and in one
        // branch also as the cart listener. Without it, the screen closes at once.
        if (MainActivity.getInstance() == null) {
            finish();
        } else {
            String startfrom = getIntent().getStringExtra("startfrom");
            mGoods = getIntent().getParcelableExtra("good");
            specialTagLayout = (RelativeLayout) findViewById(R.id.goods_details_special_tag);
            soldOutTagImageView = (ImageView) findViewById(R.id.goods_details_sold_out_tag);
            originalPrice = (TextView) findViewById(R.id.goods_details_original_price_textview);
            countTextView = (TextView) findViewById(R.id.goods_details_count);
            // Shows the count already in the cart, so reopening the screen reflects earlier
            // additions.
            countTextView.setText(String.valueOf(CartManager.getInstance().getGoodsCount(mGoods)));
            minusView = (ImageView) findViewById(R.id.goods_details_count_minus);
            if (startfrom != null && startfrom.equals("GoodsListActivity")) {
                mAnimHelper = new ShopCartAnimHelper(this, GoodsListActivity.getInstance());
                onCartNumChangeListener = MainActivity.getInstance();
                goodsImage = (ImageView) findViewById(R.id.goods_details_pic_imageview);
                // Uses the big default picture both while the image loads and if loading fails.
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(goodsImage, R.mipmap.goods_default_big, R.mipmap.goods_default_big);
                VolleySingleton.getVolleySingleton(this).getImageLoader().get(mGoods.getPic(), listener);
                goodsImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        overridePendingTransition(0, R.anim.goods_detail_exit);
                    }
                });
                ((TextView) findViewById(R.id.goods_details_name_textview)).setText(mGoods.getTitle());
                ((TextView) findViewById(R.id.goods_details_price_textview)).setText(String.valueOf(mGoods.getSell_price()));
                ((TextView) findViewById(R.id.goods_details_spec_textview)).setText(mGoods.getGuige());
                ((TextView) findViewById(R.id.goods_details_stock_textview)).setText(String.valueOf(mGoods.getKucun()));

                plusView = (ImageView) findViewById(R.id.goods_details_count_plus);

                specialTagLayout.setVisibility(View.VISIBLE);

                originalPrice.setVisibility(View.VISIBLE);
                originalPrice.setText(String.valueOf(mGoods.getOrigin_price()));
                // setFlags replaces all paint flags with strike-through, which clears
                // anti-aliasing, so anti-aliasing is set again on the next line.
                originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线
                originalPrice.getPaint().setAntiAlias(true);//抗锯齿
            } else {
                findViewById(R.id.goods_details_count_plus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null token means the user is not signed in, so the login screen opens
                        // and the cart is left unchanged.
                        if (getToken() == null) {
                            startActivity(new Intent(ActivityGoodsDetail.this, LoginActivity.class));
                        } else {
                            // On success, the count and the minus button are shown. When the item
                            // is out of stock, the dialog has already appeared inside
                            // incrementCount and the display stays as it was.
                            try {
                                int count = incrementCount(mGoods, view);
                                countTextView.setText(String.valueOf(count));
                                countTextView.setVisibility(View.VISIBLE);
                                minusView.setVisibility(View.VISIBLE);
                            } catch (OutOfStockException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                findViewById(R.id.goods_details_count_minus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int count = decrementCount(mGoods);
                        Log.e("click", "" + count);
                        countTextView.setText(String.valueOf(count));
                        // At zero, the count and the minus button are hidden but keep their space,
                        // because they are made INVISIBLE rather than GONE.
                        if (count == 0) {
                            countTextView.setVisibility(View.INVISIBLE);
                            minusView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                // A tap on the root frame closes the screen with the exit animation.
                findViewById(R.id.goods_details_root_frame).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        overridePendingTransition(0, R.anim.goods_detail_exit);
                    }
                });
                // A do-nothing listener makes this layout clickable, so taps that land on it are
                // handled here and do not count as taps on the frame.
                findViewById(R.id.goods_details_root_linear).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                specialTagLayout.setVisibility(View.GONE);
                soldOutTagImageView.setVisibility(View.GONE);
                originalPrice.setVisibility(View.GONE);
                mAnimHelper = new ShopCartAnimHelper(this, MainActivity.getInstance());
            }
        }
    }

    public interface OnCountChangeListener {
        void onCountChange();
    }

    /**
     * Stock is checked before adding. With kucun "5" and 5 already in the cart, a dialog shows and
     * OutOfStockException is thrown; with 4 in the cart, the count goes to 5 and 5 is returned. An
     * empty stock string skips the check, and a non-numeric one makes parseInt throw
     * NumberFormatException. If the cart refuses with BadCountException, a dialog shows and the
     * unchanged count is returned.
     */
    private int incrementCount(HotGoods goods, View view) throws OutOfStockException {
        int currentCount = CartManager.getInstance().getGoodsCount(goods);
        if (!TextUtils.isEmpty(goods.getKucun())) {
            int stock = Integer.parseInt(goods.getKucun());
            if (stock <= currentCount) {
                CommonUtils.showMsgDialog(this, "库存不够了");
                throw new OutOfStockException();
            }
        }
        try {
            CartManager.getInstance().incrementGoodsCount(goods);
            Log.e("detail", "" + CartManager.getInstance().getGoodsCount(goods));
            // The animation runs only after the cart has accepted the new count.
            mAnimHelper.show(view);
            currentCount = CartManager.getInstance().getGoodsCount(goods);
        } catch (BadCountException e) {
            CommonUtils.showMsgDialog(this, "不能更多了");
            currentCount = CartManager.getInstance().getGoodsCount(goods);
        }
        return currentCount;
    }

    /**
     * Returns the new count after removing one. If the cart rejects the decrement with
     * BadCountException, 0 is returned as the count to display. The cart-change listener is told
     * only when one was set.
     */
    private int decrementCount(HotGoods goods) {
        int currentCount = 0;
        try {
            CartManager.getInstance().decrementGoodsCount(goods);
            if (onCartNumChangeListener != null) {
                onCartNumChangeListener.onCartNumberDecrement();
            }
            currentCount = CartManager.getInstance().getGoodsCount(goods);
        } catch (BadCountException e) {
            currentCount = 0;
        }
        return currentCount;
    }

}
