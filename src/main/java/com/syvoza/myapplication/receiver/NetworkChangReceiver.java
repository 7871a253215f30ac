/*
 * Checks connectivity in two ways. onReceive shows a toast when a connectivity broadcast arrives
 * while no network is connected, and the static helpers let other code test connectivity or ask
 * the user to open the wireless settings. Broadcasts with any other action are ignored.
 */
package com.syvoza.myapplication.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.syvoza.myapplication.utils.ToastUtils;

public class NetworkChangReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && !isConnectivity(context)) {
            ToastUtils.showShortToast("当前网络不可用,请检查网络连接");
        }
    }

    public static boolean isConnectivity(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks whether to open the network settings. Does nothing without a live activity.
     */
    public static void setNetworkMethod(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Posted to the UI thread because the dialog must be built and shown there, so callers may
        // invoke this from a background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built with the activity as its context, because an application context cannot
                // show a dialog window.
                new AlertDialog.Builder(activity)
                        .setTitle("网络设置提示")
                        .setMessage("网络连接不可用,是否进行设置?")
                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Started from the activity itself, so no new-task flag is needed.
                                activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }
}
