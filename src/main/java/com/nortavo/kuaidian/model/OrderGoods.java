package com.nortavo.kuaidian.model;

import java.io.Serializable;

/**
 * 订单中的商品
 * All strings, as they go straight to setText. Serializable because Order is.
 */
public class OrderGoods implements Serializable {

    private String title;
    private String sell_price;
    private String num;

    public String getTitle() {
        return title;
    }

    public String getSell_price() {
        return sell_price;
    }

    public String getNum() {
        return num;
    }
}
