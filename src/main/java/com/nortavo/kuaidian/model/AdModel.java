/*
 * One banner entry of the home carousel: a picture, a target address and a title, all strings with
 * getters only.
 */
package com.nortavo.kuaidian.model;

/**
 * 首页轮播广告
 */
public class AdModel {

    private String img;
    private String url;
    private String title;

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
