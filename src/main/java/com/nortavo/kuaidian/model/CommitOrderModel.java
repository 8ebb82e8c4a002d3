package com.nortavo.kuaidian.model;

/**
 * 提交订单时的一种商品：商品id和数量
 * Only written to JSON, never read back.
 */
public class CommitOrderModel {

    private String id;
    private String num;

    public CommitOrderModel(String id, String num) {
        this.id = id;
        this.num = num;
    }
}
