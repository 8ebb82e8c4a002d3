/*
 * A delivery address. id has only a getter, while name, phone and num can be changed, so an
 * existing address can be edited in place and keep its id.
 */
package com.nortavo.kuaidian.model;

/**
 * 收货地址
 * num is the room number.
 */
public class AddressModel {

    private String id;
    private String name;
    private String phone;
    private String num;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
