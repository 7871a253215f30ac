/*
 * Sets up the app process once at start: Config is initialised before LitePal and before the
 * network receiver is registered, and a lifecycle callback keeps a static reference to the
 * activity in front, so code without a Context can reach it. The reference is set on each resume
 * and is cleared only when that same activity is destroyed, so it still points to an activity
 * after that activity pauses or stops.
 */
package com.syvoza.myapplication;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.syvoza.myapplication.config.Config;
import com.syvoza.myapplication.receiver.NetworkChangReceiver;

import org.litepal.LitePal;

public class MyApplication extends Application {

    private static Activity sCurrentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        Config.getInstance().init(this);
        LitePal.initialize(this);
        registerReceiver(new NetworkChangReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Compared by identity, so destroying a different activity, such as one left
                // behind when another resumed, leaves the current reference in place.
                if (sCurrentActivity == activity) {
                    sCurrentActivity = null;
                }
            }
        });
    }

    /**
     * The last resumed activity that is not yet destroyed, or null.
     */
    public static Activity getCurrentActivity() {
        return sCurrentActivity;
    }
}
