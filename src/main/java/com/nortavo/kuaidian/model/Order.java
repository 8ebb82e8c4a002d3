/*
 * Serializable bundle for one order: OrderDetails, the merchant's StoreInfo, the ordered goods,
 * payment-type maps and a comments string. Only order, goods and pay_type have accessors here.
 */
package com.nortavo.kuaidian.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Order implements Serializable {

    private OrderDetails order;
    private StoreInfo merchant;
    private ArrayList<OrderGoods> goods;
    /**
     * Untyped maps, one per array element; this class does not define their keys.
     */
    private HashMap[] pay_type;
    private String comments;

    public OrderDetails getOrder() {
        return order;
    }

    public void setOrder(OrderDetails order) {
        this.order = order;
    }

    public ArrayList<OrderGoods> getGoods() {
        return goods;
    }

    public void setGoods(ArrayList<OrderGoods> goods) {
        this.goods = goods;
    }

    public HashMap[] getPay_type() {
        return pay_type;
    }

    public void setPay_type(HashMap[] pay_type) {
        this.pay_type = pay_type;
    }
}
