/*
 * Shows toasts through one shared Toast object created lazily from Config's application context.
 * Each call reuses that object, resetting its duration and text before show, so a new message
 * replaces the one on screen instead of queueing behind it. All four methods follow this pattern
 * and differ only in text source (resource id or string) and duration.
 */
package com.syvoza.myapplication.utils;

import android.support.annotation.StringRes;
import android.widget.Toast;

import com.syvoza.myapplication.config.Config;

/**
 * Toast提示语工具类
 */
public class ToastUtils {

    /**
     * toast对象
     */
    private static Toast mToast = null;

    /**
     * 私有构造方法
     */
    private ToastUtils() {
    }

    /**
     * 显示短时显示的Toast消息 字符串资源
     *
     * @param resId 字符串资源
     */
    public static void showShortToast(@StringRes int resId) {
        // The first call of any variant creates the shared toast, and later calls of every variant
        // reuse it.
        if (mToast == null) {
            mToast = Toast.makeText(Config.getInstance().getApplicationContext(), resId, Toast.LENGTH_SHORT);
        } else {
            // Duration is reset on every call because the shared toast keeps whatever the previous
            // caller set.
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setText(resId);
        }
        mToast.show();
    }

    /**
     * 显示短时显示的Toast消息
     *
     * @param text 提示文本
     */
    public static void showShortToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(Config.getInstance().getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setText(text);
        }
        mToast.show();
    }

    /**
     * 显示长时显示的Toast消息 字符串资源
     *
     * @param resId 字符串资源
     */
    public static void showLongToast(@StringRes int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(Config.getInstance().getApplicationContext(), resId, Toast.LENGTH_LONG);
        } else {
            // A long toast after a short one must switch the duration back before showing.
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.setText(resId);
        }
        mToast.show();
    }

    /**
     * 显示长时显示的Toast消息
     *
     * @param text 提示文本
     */
    public static void showLongToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(Config.getInstance().getApplicationContext(), text, Toast.LENGTH_LONG);
        } else {
            // Text and duration are both overwritten before show, so the toast displays only the
            // latest message.
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.setText(text);
        }
        mToast.show();
    }


}
