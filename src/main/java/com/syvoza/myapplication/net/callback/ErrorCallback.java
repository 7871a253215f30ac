/*
 * Signals failure with no detail; Api shows the server's message as a toast instead.
 */
package com.syvoza.myapplication.net.callback;

public interface ErrorCallback {
    void onError();
}
