package com.nortavo.kuaidian.model;

import java.util.ArrayList;

/**
 * 地址列表
 * hid is the id of the default address.
 */
public class AddressBaseModel {

    private ArrayList<AddressModel> address;
    private String hid;

    public ArrayList<AddressModel> getAddress() {
        return address;
    }

    public String getHid() {
        return hid;
    }
}
