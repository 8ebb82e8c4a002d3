/*
 * Version-update data held as four strings with getters only. The two flags are the text "Y" or
 * "N", not booleans, so any check must compare strings.
 */
package com.nortavo.kuaidian.model;

/**
 * 版本更新信息
 * is_upgrade and is_force are "Y" or "N".
 */
public class UpgradeBean {

    private String is_upgrade;
    private String is_force;
    private String description;
    private String download_url;

    public String getIs_upgrade() {
        return is_upgrade;
    }

    public String getIs_force() {
        return is_force;
    }

    public String getDescription() {
        return description;
    }

    public String getDownload_url() {
        return download_url;
    }
}
