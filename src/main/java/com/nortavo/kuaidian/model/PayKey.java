/*
 * Wraps a single payKey string with a getter and setter.
 */
package com.nortavo.kuaidian.model;

public class PayKey {

    private String payKey;

    public String getPayKey() {
        return payKey;
    }

    public void setPayKey(String payKey) {
        this.payKey = payKey;
    }


}
