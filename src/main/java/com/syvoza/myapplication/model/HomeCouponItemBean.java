package com.syvoza.myapplication.model;

/**
 * Immutable holder of one coupon item's price, limit, explain text and time, all set by the
 * constructor. price is an int, while the other three stay as strings.
 */
public class HomeCouponItemBean {

    private int price;
    private String limit;
    private String explain;
    private String time;

    public HomeCouponItemBean(int price, String limit, String explain, String time) {
        this.price = price;
        this.limit = limit;
        this.explain = explain;
        this.time = time;
    }

    public int getPrice() {
        return price;
    }

    public String getLimit() {
        return limit;
    }

    public String getExplain() {
        return explain;
    }

    public String getTime() {
        return time;
    }
}
