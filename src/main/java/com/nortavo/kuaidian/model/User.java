package com.nortavo.kuaidian.model;

import java.io.Serializable;

/**
 * 用户
 * id, nickname, mobile and pic come from the server (the user of UserModel, the writer of a
 * comment). username, nick and header describe a chat contact kept on the device.
 * Serializable because UserModel is stored in preferences.
 */
public class User implements Serializable {

    private String id;
    private String nickname;
    private String mobile;
    private String pic;
    private String username;
    private String nick;
    private String header;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPic() {
        return pic;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
