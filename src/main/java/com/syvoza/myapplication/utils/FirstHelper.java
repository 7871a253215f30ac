/*
 * Records first-run state in a LitePal table. isFirst is true while no FirstConfig row exists, and
 * setNotFirst saves a row.
 */
package com.syvoza.myapplication.utils;

import com.syvoza.myapplication.model.FirstConfig;

import org.litepal.crud.DataSupport;

public class FirstHelper {

    public static boolean isFirst(){
        FirstConfig firstConfig = DataSupport.findFirst(FirstConfig.class);
        return firstConfig == null;
    }

    public static void setNotFirst(){
        FirstConfig firstConfig = new FirstConfig();
        firstConfig.setFirstStr(FirstConfig.KEY_FIRST_VALUE);
        firstConfig.save();
    }
}
