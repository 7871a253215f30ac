// Replacement for the AMap search SDK's AMapException: holds the result code that the search listeners get on success.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
