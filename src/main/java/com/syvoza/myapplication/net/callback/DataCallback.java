package com.syvoza.myapplication.net.callback;

public interface DataCallback<T> {
    /**
     * data is the envelope's data parsed with Gson, msg its message.
     */
    void onSuccess(T data, String msg);
}
