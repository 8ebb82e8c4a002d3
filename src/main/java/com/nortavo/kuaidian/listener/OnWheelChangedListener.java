package com.nortavo.kuaidian.listener;

import com.nortavo.kuaidian.customerview.WheelView;

/**
 * Registered on a WheelView to hear about changes of its current item.
 */
public interface OnWheelChangedListener {

    /**
     * 在WheelView中当前项改变时被调用
     * @param wheel 变化的WheelView
     * @param oldValue 旧对象在Wheel中的索引值
     * @param newValue 新对象的索引值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
