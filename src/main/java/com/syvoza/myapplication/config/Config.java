/*
 * Process-wide singleton, created when Holder first loads, holding the application context and an
 * int-keyed map of strings; init must run before getApplicationContext, which otherwise throws
 * NullPointerException.
 */
package com.syvoza.myapplication.config;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;

public class Config {

    private Context applicationContext = null;
    private SparseArrayCompat<String> configs = new SparseArrayCompat<>();

    private static class Holder {
        private static Config INSTANCE = new Config();
    }

    public Config init(Context context) {
        // Keeping the application context, not the passed one, stops the singleton from holding a
        // short-lived Activity.
        applicationContext = context.getApplicationContext();
        return this;
    }

    public Context getApplicationContext() {
        if (applicationContext == null) {
            throw new NullPointerException("config is not init");
        } else {
            return applicationContext;
        }
    }

    public String getConfig(int configKey) {
        // Returns null for a key with no entry.
        return configs.get(configKey);
    }

    public static Config getInstance() {
        return Holder.INSTANCE;
    }
}
