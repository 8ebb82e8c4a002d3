/*
 * One goods picture of an order. It is Serializable because OrderDetails holds a list of them and
 * is serialized.
 */
package com.nortavo.kuaidian.model;

import java.io.Serializable;

/**
 * 订单中商品的图片
 */
public class OrderPicList implements Serializable {

    private String pic;

    public String getPic() {
        return pic;
    }
}
