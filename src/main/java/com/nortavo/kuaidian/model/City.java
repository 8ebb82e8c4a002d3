/*
 * A city name together with the list of its districts, both readable only through getters.
 */
package com.nortavo.kuaidian.model;

import java.util.ArrayList;

/**
 * 城市，list holds its districts.
 */
public class City {

    private String name;
    private ArrayList<CityList> list;

    public String getName() {
        return name;
    }

    public ArrayList<CityList> getList() {
        return list;
    }
}
