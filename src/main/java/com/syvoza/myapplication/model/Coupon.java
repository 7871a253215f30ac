package com.syvoza.myapplication.model;

/**
 * Holds one coupon's fields as read-only values. money, endtime and limit stay as strings, and
 * nothing here parses them.
 */
public class Coupon {

    private int id;
    private String money;
    private String endtime;
    private String limit;

    public int getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getLimit() {
        return limit;
    }
}
