/*
 * Holds the parameters of a WeChat Pay request. Every field is a string with a getter only and
 * there is no setter or constructor, so values can be set only by reflection, as a JSON parser
 * does.
 */
package com.nortavo.kuaidian.model;

/**
 * 微信支付参数
 */
public class PayParams {

    private String appid;
    private String partnerid;
    private String package_value;
    private String noncestr;
    private String prepayid;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPackage_value() {
        return package_value;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
