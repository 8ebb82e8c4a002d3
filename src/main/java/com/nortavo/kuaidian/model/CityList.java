/*
 * One district of a city, holding its id and name, both read-only.
 */
package com.nortavo.kuaidian.model;

/**
 * 城市下的区域
 */
public class CityList {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
