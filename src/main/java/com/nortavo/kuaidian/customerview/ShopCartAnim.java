/*
 * Plays the fly-to-cart effect: the tapped view leaves its own parent and joins a transparent
 * full-window layer added to the activity's decor view. Margins place it at the start coordinates,
 * and it moves toward the cart coordinates the listener supplies. When the flight ends, the layer
 * is removed and the listener is told to bump the cart count. Each setAnim call builds its own
 * layer, so overlapping flights never share one.
 */
package com.nortavo.kuaidian.customerview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.nortavo.kuaidian.listener.OnCartNumChangeListener;

/**
 * 加入购物车动画
 */
public class ShopCartAnim {

    private Activity activity;
    private OnCartNumChangeListener listener;
    /**
     * Holds only the most recent layer; each flight removes its own layer through a captured
     * local, not through this field.
     */
    private ViewGroup animMaskLayout;

    public ShopCartAnim(Activity activity,OnCartNumChangeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Positions the view inside the layer by margins: with the layer filling the window from its
     * top-left, margins of location[0] and location[1] put the view at those window coordinates
     * before it moves.
     */
    private View addViewToAnimLayout(final ViewGroup parent, final View view,
                                     int[] location) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    private ViewGroup createAnimLayout() {
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Moves the view into a new transparent layer on top of the window and flies it from
     * startLocation to the cart; the layer is taken off the window when the flight ends. The X part
     * is linear and the Y part speeds up, so the path curves downward.
     */
    public void setAnim(final View view, int[] startLocation) {
        animMaskLayout = null;
        animMaskLayout = createAnimLayout();
        final ViewGroup animLayout = animMaskLayout;
        // A view can have only one parent, so it is detached before being added to the layer;
        // addView would otherwise throw.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        animMaskLayout.addView(view);
        final View moveView = addViewToAnimLayout(animMaskLayout, view,
                startLocation);
        // setAnim needs a non-null listener, as the cart location is read from it here.
        int[] endLocation = listener.getCartLocation(); // 动画结束的坐标，即购物车的位置

        // Offsets are relative to the start point, e.g. start (100, 800) and cart (40, 1500) give
        // endX -60 and endY 700.
        int endX = endLocation[0] - startLocation[0]; // 水平方向
        int endY = endLocation[1] - startLocation[1]; // 垂直方向

        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        // false keeps each child's own interpolator, which is what curves the path; the 600 ms
        // duration set on the set applies to both children.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(600);// 动画的执行时间
        moveView.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                view.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                ((ViewGroup) activity.getWindow().getDecorView()).removeView(animLayout);
                if(listener!=null){
                    listener.onCartNumberIncrement();
                }
            }
        });
    }
}
