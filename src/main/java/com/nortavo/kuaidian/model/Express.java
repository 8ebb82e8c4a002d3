package com.nortavo.kuaidian.model;

/**
 * 快递记录
 * in_time and out_time are epoch seconds as strings; out_time "0" or empty means not yet picked up.
 */
public class Express {

    private String in_time;
    private String out_time;

    public String getIn_time() {
        return in_time;
    }

    public String getOut_time() {
        return out_time;
    }
}
