/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.syvoza.myapplication;

/**
 * 自定义的权限
 */

public final class Manifest {
    public static final class permission{
        public static final String JPUSH_MESSAGE = "com.syvoza.myapplication.permission.JPUSH_MESSAGE";
    }
}
