package com.nortavo.kuaidian.model;

/**
 * 搜索到的小区
 * The screens show type followed by name.
 */
public class LocationDistrict {

    private String id;
    private String name;
    private String type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
