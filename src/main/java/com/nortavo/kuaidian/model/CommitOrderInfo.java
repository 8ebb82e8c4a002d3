package com.nortavo.kuaidian.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 下单结果：订单id和可用的支付方式
 * pay_type is an array of maps from a pay type ("wxpay", "alipay", "unionpay") to whether it is
 * offered, e.g. [{"wxpay":true},{"alipay":false}]. Serializable because it is passed to
 * PayActivity in an Intent.
 */
public class CommitOrderInfo implements Serializable {

    private String order_id;
    private HashMap<String, Boolean>[] pay_type;

    public String getOrder_id() {
        return order_id;
    }

    public HashMap<String, Boolean>[] getPay_type() {
        return pay_type;
    }
}
