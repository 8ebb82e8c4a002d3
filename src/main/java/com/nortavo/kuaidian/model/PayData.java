/*
 * Generic payment holder in which T is whatever type the caller picks for the pay URL parameters.
 * It pairs that value with the order id and a pay action string, all read and set through plain
 * accessors.
 */
package com.nortavo.kuaidian.model;

public class PayData<T> {

    private T pay_url_params;

    private String order_id; //订单id

    private String payAction;

    public T getPay_url_params() {
        return pay_url_params;
    }

    public void setPay_url_params(T pay_url_params) {
        this.pay_url_params = pay_url_params;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getPayAction() {
        return payAction;
    }

    public void setPayAction(String payAction) {
        this.payAction = payAction;
    }
}
