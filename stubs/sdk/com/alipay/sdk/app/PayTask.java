/*
 * Stand-in for the Alipay SDK's PayTask. Alipay is a billing service: this stand-in answers unpaid.
 * pay() returns at once with the "user cancelled" status (6001) in the result format that
 * com.nortavo.alipay.Result reads; no order is ever paid through it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID_RESULT = "resultStatus={6001};memo={用户中途取消};result={}";

    public PayTask(Activity activity) {
    }

    /** Called off the main thread by the app; answers the result string of the payment. */
    public String pay(String orderInfo) {
        return UNPAID_RESULT;
    }
}
