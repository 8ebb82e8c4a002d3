package com.nortavo.kuaidian.model;

import java.io.Serializable;

/**
 * 用户信息
 * Stored whole in preferences, so it and User stay Serializable.
 */
public class UserModel implements Serializable {

    private User user;

    public User getUser() {
        return user;
    }
}
