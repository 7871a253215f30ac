package com.syvoza.myapplication.model;

/**
 * A recharge tier: paying filling credits rebates.
 */
public class Price {

    private int filling;
    private int rebates;

    public int getFilling() {
        return filling;
    }

    public int getRebates() {
        return rebates;
    }
}
