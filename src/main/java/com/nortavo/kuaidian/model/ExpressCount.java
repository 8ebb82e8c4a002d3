package com.nortavo.kuaidian.model;

/**
 * 待取快递数量, a string ("0" = none).
 */
public class ExpressCount {

    private String count;

    public String getCount() {
        return count;
    }
}
