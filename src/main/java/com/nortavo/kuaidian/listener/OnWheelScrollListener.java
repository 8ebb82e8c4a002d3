package com.nortavo.kuaidian.listener;

import com.nortavo.kuaidian.customerview.WheelView;

/**
 * Registered on a WheelView to hear when a scroll starts and stops.
 */
public interface OnWheelScrollListener {

    /**
     * 当滚动开始的时候被调用
     * @param wheel WheelView
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 当滚动停止的时候被调用
     * @param wheel WheelView
     */
    void onScrollingFinished(WheelView wheel);

}
