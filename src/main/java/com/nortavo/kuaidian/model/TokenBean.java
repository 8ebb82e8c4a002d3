/*
 * Serializable holder for a login token together with an ease_mob account id and password. The
 * empty constructor lets the object be filled field by field through the setters. The
 * three-argument constructor sets all three fields at once, in the order token, id, password.
 */
package com.nortavo.kuaidian.model;

import java.io.Serializable;

public class TokenBean implements Serializable{
   private String token;
   private String ease_mob_id;
   private String ease_mob_password;

    public TokenBean() {
    }

    public TokenBean(String token, String ease_mob_id, String ease_mob_password) {
        this.token = token;
        this.ease_mob_id = ease_mob_id;
        this.ease_mob_password = ease_mob_password;
    }

    public String getEase_mob_id() {
        return ease_mob_id;
    }

    public void setEase_mob_id(String ease_mob_id) {
        this.ease_mob_id = ease_mob_id;
    }

    public String getEase_mob_password() {
        return ease_mob_password;
    }

    public void setEase_mob_password(String ease_mob_password) {
        this.ease_mob_password = ease_mob_password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
