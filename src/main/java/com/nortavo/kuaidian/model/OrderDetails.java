package com.nortavo.kuaidian.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单信息
 * Every value is a string: status "0".."5", create_time and distribute_time in epoch seconds,
 * comments "0" while the order is not yet rated. list holds the goods pictures. Serializable
 * because Order is.
 */
public class OrderDetails implements Serializable {

    private String id;
    private String order_no;
    private String status;
    private String reason;
    private String create_time;
    private String distribute_time;
    private String remark;
    private String origin;
    private String freight;
    private String name;
    private String address;
    private String comments;
    private ArrayList<OrderPicList> list;

    public String getId() {
        return id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDistribute_time() {
        return distribute_time;
    }

    public String getRemark() {
        return remark;
    }

    public String getOrigin() {
        return origin;
    }

    public String getFreight() {
        return freight;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getComments() {
        return comments;
    }

    public ArrayList<OrderPicList> getList() {
        return list;
    }
}
