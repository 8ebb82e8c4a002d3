/*
 * Wraps a PayParams object under the name payKey, with plain accessors.
 */
package com.nortavo.kuaidian.model;

public class PayUrlParamsObject {

   private PayParams payKey;

    public PayParams getPayKey() {
        return payKey;
    }

    public void setPayKey(PayParams payKey) {
        this.payKey = payKey;
    }

}
