package com.syvoza.myapplication.net;

/**
 * Keys of the response envelope.
 */
public class ApiKeys {

    public static String getDataKey() {
        return "data";
    }
}
