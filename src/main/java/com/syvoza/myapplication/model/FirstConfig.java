/*
 * A LitePal-persisted record holding a single string, firstStr, plus the key constant
 * KEY_FIRST_VALUE.
 */
package com.syvoza.myapplication.model;

import org.litepal.crud.DataSupport;

public class FirstConfig extends DataSupport {

    public static final String KEY_FIRST_VALUE = "key_first_value";

    private String firstStr;

    public String getFirstStr() {
        return firstStr;
    }

    public void setFirstStr(String firstStr) {
        this.firstStr = firstStr;
    }
}
