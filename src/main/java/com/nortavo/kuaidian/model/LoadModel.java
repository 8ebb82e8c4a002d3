package com.nortavo.kuaidian.model;

import java.io.Serializable;

/**
 * 启动页图片信息
 * Stored whole in preferences, so it and UrlBean stay Serializable.
 */
public class LoadModel implements Serializable {

    private UrlBean url;

    public UrlBean getUrl() {
        return url;
    }

    /**
     * The picture's address; it is shown only when is_use is "Y".
     */
    public static class UrlBean implements Serializable {

        private String url;
        private String is_use;

        public String getUrl() {
            return url;
        }

        public String getIs_use() {
            return is_use;
        }
    }
}
