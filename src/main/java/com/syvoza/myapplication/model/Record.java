package com.syvoza.myapplication.model;

/**
 * A balance record; datetime is in seconds since the epoch, type runs from 0 to 6.
 */
public class Record {

    private int type;
    private long datetime;
    private String money;
    private String giving;

    public int getType() {
        return type;
    }

    public long getDatetime() {
        return datetime;
    }

    public String getMoney() {
        return money;
    }

    public String getGiving() {
        return giving;
    }
}
