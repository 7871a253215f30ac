/*
 * Handles JPush broadcasts by reading the intent's extras, taking "type" and "txt" from the JSON
 * extra string, and then either raising a dialog (notification received) or navigating to a screen
 * (notification opened). When the JSON lacks those keys, the type falls back to the system-message
 * constant and the title to "新的通知". For received notifications, allShowDialog picks a click action
 * by type and showDialog builds the dialog on MyApplication's current activity. For opened
 * notifications, the receiver routes straight to a screen when Util.getCurrentTask is true;
 * otherwise allStartUpAPP hands the type to FlickerPageActivity.
 */
package com.syvoza.myapplication.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.syvoza.myapplication.MyApplication;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.ui.FlickerPageActivity;
import com.syvoza.myapplication.ui.MainActivity;
import com.syvoza.myapplication.ui.personal.CouponActivity;
import com.syvoza.myapplication.ui.personal.message.MessageAllActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收到推送知到后的处理
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The outer catch-all covers failures such as a missing extras bundle: getExtras would
        // then return null, the getString call below would throw, and the broadcast is silently
        // ignored.
        try {
            Bundle bundle = intent.getExtras();
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            JSONObject extraJson = null;
            // These defaults survive a partial extra. For example, {"txt":"Hi"} makes
            // getString("type") throw, so the type stays the system-message constant while the
            // title becomes "Hi".
            String type = Constant.PUSH_SYSTEM_MSG;
            String title = "新的通知";
            // An empty or absent extra skips everything below, so neither a dialog nor any
            // navigation happens, even for an opened notification.
            if (!TextUtils.isEmpty(extra)) {
                try {
                    extraJson = new JSONObject(extra);
                    type = extraJson.getString("type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is a separate try, so a missing "type" key does not stop "txt" from being
                // read. The JSON is re-parsed only when the first parse failed, and invalid JSON
                // then fails again and keeps the default title.
                try {
                    if (extraJson == null) {
                        extraJson = new JSONObject(extra);
                    }
                    title = extraJson.getString("txt");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The alert text may be null; it is passed through as the dialog message.
                String content = bundle.getString(JPushInterface.EXTRA_ALERT);
                if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                    // For a received notification a dialog is raised on the visible screen only
                    // while the app is in the foreground; otherwise the notification waits in the
                    // tray.
                    if (!Util.isBackground(context)) {
                        allShowDialog(context, title, content, type, notificationId);
                    }
                } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                    // Opened branch when getCurrentTask is true: a logged-in user goes directly to
                    // the matching screen, and a type matching none of the three constants leads
                    // nowhere.
                    if (Util.getCurrentTask(context)) {
                        if (UserInfo.hasLogin()) {
                            if (Constant.PUSH_SYSTEM_MSG.equals(type)) {
                                MessageAllActivity.startMessageAllActivity(context, false);
                            } else if (Constant.PUSH_PERSONAL_MSG.equals(type)) {
                                MessageAllActivity.startMessageAllActivity(context, true);
                            } else if (Constant.PUSH_COUPON.equals(type)) {
                                CouponActivity.startCouponActivityFromPush(context);
                            }
                        } else {
                            // Without a login, the user lands on the main screen with a prompt to
                            // log in first.
                            MainActivity.startMainActivity(context);
                            ToastUtils.showLongToast("请登录完成后查看");
                        }
                    } else {
                        // Otherwise the launch goes through FlickerPageActivity, which receives
                        // the type so the target can be chosen after start-up.
                        allStartUpAPP(context, type);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three branches differ only in the screen opened. A type outside the three constants
     * shows no dialog. Tapping the positive button first removes this notification from the tray
     * by id, then navigates only if the user is logged in, and otherwise shows a login prompt.
     */
    private void allShowDialog(final Context context, final String title, final String content, final String type, final int
            notificationId) {
        if (Constant.PUSH_SYSTEM_MSG.equals(type)) {
            showDialog(title, content, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The notification is cleared before the login check, so the tray entry
                    // disappears even when navigation is refused.
                    JPushInterface.clearNotificationById(context, notificationId);
                    if (UserInfo.hasLogin()) {
                        MessageAllActivity.startMessageAllActivity(context, false);
                    } else {
                        ToastUtils.showLongToast("请登录完成后查看");
                    }
                }
            });
        } else if (Constant.PUSH_PERSONAL_MSG.equals(type)) {
            showDialog(title, content, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    JPushInterface.clearNotificationById(context, notificationId);
                    if (UserInfo.hasLogin()) {
                        MessageAllActivity.startMessageAllActivity(context, true);
                    } else {
                        ToastUtils.showLongToast("请登录完成后查看");
                    }
                }
            });
        } else if (Constant.PUSH_COUPON.equals(type)) {
            showDialog(title, content, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    JPushInterface.clearNotificationById(context, notificationId);
                    if (UserInfo.hasLogin()) {
                        CouponActivity.startCouponActivityFromPush(context);
                    } else {
                        ToastUtils.showLongToast("请登录完成后查看");
                    }
                }
            });
        }
    }

    private void showDialog(String title, String content, DialogInterface.OnClickListener clickListener) {
        // The dialog is built on the current activity because an AlertDialog needs an activity
        // window and the receiver's context cannot host one. The negative button has no listener,
        // so it only dismisses.
        new AlertDialog.Builder(MyApplication.getCurrentActivity()).setTitle(title).setMessage
                (content).setPositiveButton("去查看", clickListener).setNegativeButton("取消", null).show();
    }

    private void allStartUpAPP(Context context, String type) {
        FlickerPageActivity.startFlickerPageActivityFromPush(context, type);
    }


}
