/*
 * Saves and reads a customer-service phone number in ACache under one fixed key, using the
 * application context from Config.
 */
package com.syvoza.myapplication.utils;

import android.text.TextUtils;

import com.syvoza.myapplication.config.Config;

public class CacheUtils {

    private static final String KEY_CUSTOMER_SERVICE = "key_customer_service";

    public static void setCustomerService(String phone){
        ACache aCache = ACache.get(Config.getInstance().getApplicationContext());
        aCache.put(KEY_CUSTOMER_SERVICE,phone);
    }

    public static String getCustomerService(){
        ACache aCache = ACache.get(Config.getInstance().getApplicationContext());
        String tel = aCache.getAsString(KEY_CUSTOMER_SERVICE);
        // A missing or empty cached value falls back to a fixed default number.
        if(TextUtils.isEmpty(tel)){
            tel = "010-12345678";
        }
        return tel;
    }
}
