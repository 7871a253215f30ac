/*
 * Immutable holder for one invite entry, filled only through the constructor.
 */
package com.syvoza.myapplication.model;

/**
 * One invited user; createDate is in seconds since the epoch.
 */
public class Invite {

    private String headImageUrl;
    private String name;
    private long createDate;
    private String money;

    public Invite(String headImageUrl, String name, long createDate, String money) {
        this.headImageUrl = headImageUrl;
        this.name = name;
        this.createDate = createDate;
        this.money = money;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns createDate under the name getTime. Multiply it by 1000 before passing it to APIs
     * that take milliseconds; for example, 60 becomes 60000.
     */
    public long getTime() {
        return createDate;
    }

    public String getMoney() {
        return money;
    }
}
