package com.nortavo.kuaidian.listener;

/**
 * 购物车商品数目变化的监听器
 *
 */
public interface OnCartNumChangeListener {

    /**
     * 返回数量变化对象在父Activity中布局矩阵的左上角坐标
     */
    int[] getCartLocation();

    /**
     * 购物车数量刷新的回调
     */
    void onCartNumberRefresh();

    /**
     * 购物车数量增加的回调
     */
    void onCartNumberIncrement();

    /**
     * 购物车数量减少的回调
     */
    void onCartNumberDecrement();
}
