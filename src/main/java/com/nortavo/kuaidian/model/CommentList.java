package com.nortavo.kuaidian.model;

/**
 * 一条评价
 * create_time is epoch seconds ("0" = unset); pspeed and service are integer ratings, all held as
 * strings.
 */
public class CommentList {

    private User user;
    private String create_time;
    private String pspeed;
    private String service;
    private String content;

    public User getUser() {
        return user;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getPspeed() {
        return pspeed;
    }

    public String getService() {
        return service;
    }

    public String getContent() {
        return content;
    }
}
