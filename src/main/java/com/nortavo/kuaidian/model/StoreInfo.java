/*
 * Carries a merchant's profile, with every value, including coordinates, freight amounts and
 * status flags, held as a String. Callers must parse the numeric fields themselves, and any field
 * may be null if it was never set. The class is Serializable so that an Order, which holds one as
 * its merchant, can be serialized along with it.
 */
package com.nortavo.kuaidian.model;

import java.io.Serializable;

/**
 * 商家信息
 *
 */
public class StoreInfo implements Serializable {

    private String id;
    private String pic;
    private String hid;
    private String realname;
    private String reason;
    private String address;
    private String area_id;
    private String province_id;
    private String mobile;
    private String passwd;
    /**
     * Latitude and longitude are kept as text, not numbers.
     */
    private String lat;
    private String lng;
    private String notice;
    private String opentime;
    private String cid;
    private String city_id;
    /**
     * These status fields are plain strings, and this class does not define their allowed values.
     */
    private String freight_status;
    private String business_status;
    private String business_time;
    private String stock_status;
    /**
     * freight and jfreight are both strings, so they must be parsed before they are compared or
     * added.
     */
    private String freight;
    private String jfreight;
    private String amount;
    private String stock_passwd;
    private String ease_mob_id;//环信id
    private String ease_mob_password;//环信password

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getEase_mob_id() {
        return ease_mob_id;
    }

    public void setEase_mob_id(String ease_mob_id) {
        this.ease_mob_id = ease_mob_id;
    }



    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getJfreight() {
        return jfreight;
    }

    public void setJfreight(String jfreight) {
        this.jfreight = jfreight;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBusiness_status() {
        return business_status;
    }

    public void setBusiness_status(String business_status) {
        this.business_status = business_status;
    }

    public String getOpentime() {
        return opentime;
    }

    public void setOpentime(String opentime) {
        this.opentime = opentime;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getBusiness_time() {
        return business_time;
    }

    public void setBusiness_time(String business_time) {
        this.business_time = business_time;
    }
}
