package com.nortavo.kuaidian.model;

import java.io.Serializable;

/**
 * 首页活动
 * url is either an in-app code ("1", "pingjia", "wochangmai") or a web address. Serializable
 * because ActiveModel is.
 */
public class ActiveDataModel implements Serializable {

    private String url;
    private String img;
    private String title;

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }
}
