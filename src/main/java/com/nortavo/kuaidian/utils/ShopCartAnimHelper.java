package com.nortavo.kuaidian.utils;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.nortavo.kuaidian.customerview.ShopCartAnim;
import com.nortavo.kuaidian.listener.OnCartNumChangeListener;

/**
 * Plays the "add to cart" animation: a small red ball flies from the tapped view to the cart that
 * the listener reports (getCartLocation), and the listener hears onCartNumberIncrement when it
 * lands.
 */
public class ShopCartAnimHelper {

    private Activity activity;
    private ShopCartAnim shopCartAnim;

    public ShopCartAnimHelper(Activity activity, OnCartNumChangeListener listener) {
        this.activity = activity;
        this.shopCartAnim = new ShopCartAnim(activity, listener);
    }

    /**
     * Starts a ball at the screen position of view (the tapped plus button).
     */
    public void show(View view) {
        int[] startLocation = new int[2];
        view.getLocationOnScreen(startLocation);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                activity.getResources().getDisplayMetrics());
        ShapeDrawable ballDrawable = new ShapeDrawable(new OvalShape());
        ballDrawable.setIntrinsicWidth(size);
        ballDrawable.setIntrinsicHeight(size);
        ballDrawable.getPaint().setColor(0xFFFF0000);
        ImageView ball = new ImageView(activity);
        ball.setImageDrawable(ballDrawable);
        shopCartAnim.setAnim(ball, startLocation);
    }
}
