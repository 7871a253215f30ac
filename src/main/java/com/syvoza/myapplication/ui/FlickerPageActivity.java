/*
 * Splash screen that asks the server for the newest release code before moving on. If the
 * installed version code is lower, a dialog that cannot be cancelled offers to open an update page
 * or to quit. Otherwise, and on any network error, the start is padded so the splash shows for at
 * least START_DELAYED ms. The start opens the introduction on first launch, the main screen after
 * that, or, for a push launch, a screen chosen by the push type, and then finishes the splash.
 * mHandler holds the pending start so onDestroy can drop it.
 */
package com.syvoza.myapplication.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.SimpleNetworkCallback;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.personal.CouponActivity;
import com.syvoza.myapplication.ui.personal.message.MessageAllActivity;
import com.syvoza.myapplication.utils.FirstHelper;
import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class FlickerPageActivity extends BaseActivity {
    /**
     * Intent extra keys, set by startFlickerPageActivityFromPush and read back in initData and
     * handleStart.
     */
    private static final String FROM_PUSH = "push_push";
    private static final String TYPE = "type";
    /**
     * Minimum splash time in milliseconds, counted from when the version request is sent.
     */
    private static final int START_DELAYED = 1500;
    private Handler mHandler = new Handler();
    /**
     * Read once in onCreate; it is false for a normal launch because the extra defaults to false.
     */
    private boolean mIsFromPush;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_flicker_page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs first so mIsFromPush is set before any reply can reach handleStart.
        initData();
        checkUpdate();
    }

    private void initData() {
        mIsFromPush = getIntent().getBooleanExtra(FROM_PUSH, false);
    }

    private void checkUpdate() {
        // Taken before the request so the network round trip counts toward the minimum splash
        // time.
        final long beforeTime = System.currentTimeMillis();
        final int versionCode = Util.getVersionCode(this);
        NetTool.sendVersion(new SimpleNetworkCallback() {
            @Override
            public void success(JSONObject data) throws JSONException {
                // A missing data object or candroid key throws JSONException out of success, so
                // neither branch below runs.
                String sRecentVersion = data.getJSONObject("data").getString("candroid");
                // If the server value is not an integer, it stays -1, and the dialog shows only
                // when the local code is below -1, so the start goes ahead.
                int recentVersion = -1;
                try {
                    recentVersion = Integer.parseInt(sRecentVersion);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: installed 12 and server 13 shows the dialog and schedules no start, so
                // the splash stays until the user picks a button.
                if(versionCode < recentVersion) {
                    showUpdateDialog();
                }else {
                    long afterTime = System.currentTimeMillis();
                    long delay = afterTime - beforeTime;
                    handleStartDelay(delay);
                }
            }

            @Override
            public void error(String mag) {
                long afterTime = System.currentTimeMillis();
                long delay = afterTime - beforeTime;
                handleStartDelay(delay);
            }
        });
    }

    private void showUpdateDialog() {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so the
        // dialog is always built there, and only on a splash that Back has not closed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()) {
                    return;
                }
                // setCancelable(false) keeps Back and outside touches from closing the dialog, so
                // the two buttons are the only ways out.
                new AlertDialog.Builder(FlickerPageActivity.this)
                        .setCancelable(false)
                        .setTitle("版本更新")
                        .setMessage("检测到新版本")
                        .setPositiveButton("立即更新", null)
                        .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show()
                        .getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the update page to whatever app handles VIEW for that web address.
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse("http://e.vendor.example/customer/"));
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Pads the wait up to START_DELAYED. A 400 ms response waits a further 1100 ms; a response of
     * 1500 ms or more starts at once. A splash left with Back before the reply starts nothing.
     */
    private void handleStartDelay(long delay) {
        if(isFinishing()) {
            return;
        }
        if(delay >= START_DELAYED) {
            handleStart();
        }else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleStart();
                }
            }, START_DELAYED - delay);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A start still waiting out the delay is dropped with the splash.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void handleStart() {
        // Push launches skip the first-run check, so the introduction is shown only on normal
        // launches.
        if(!mIsFromPush) {
            if (!FirstHelper.isFirst()) {
                MainActivity.startMainActivity(this);
            } else {
                // The flag is cleared before the introduction opens, so later launches go to the
                // main screen even if the introduction is left early.
                FirstHelper.setNotFirst();
                IntroduceActivity.startIntroduceActivity(this);
            }
        }else {
            String type = getIntent().getStringExtra(TYPE);
            handlePush(type);
        }
        // The splash finishes after every branch, so Back from the next screen does not return to
        // it.
        finish();
    }

    private void handlePush(String type) {
        // Without a login the push type is ignored, and the main screen opens with a toast asking
        // the user to log in first.
        if(UserInfo.hasLogin()) {//是否已登录
            if(Constant.PUSH_SYSTEM_MSG.equals(type)) {//公告推送
                startMessageActivity(false);
            }else if (Constant.PUSH_PERSONAL_MSG.equals(type)){//系统推送
                startMessageActivity(true);
            }else if(Constant.PUSH_COUPON.equals(type)) {//优惠券
                startCouponActivity();
            }
        }else {
            //只是启动MainActivity
            MainActivity.startMainActivity(this);
            ToastUtils.showLongToast("请登录完成后查看");
        }
    }

    /**
     * Starts MainActivity and the message list as one stack so Back from the messages lands on the
     * main screen; the boolean goes under KEY_MSG_TYPE, true for PUSH_PERSONAL_MSG and false for
     * PUSH_SYSTEM_MSG.
     */
    private void startMessageActivity(boolean type) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent messageIntent = new Intent(this, MessageAllActivity.class);
        messageIntent.putExtra(Constant.KEY_MSG_TYPE, type);
        messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivities(new Intent[]{mainIntent, messageIntent});
    }

    /**
     * The same two-screen stack as startMessageActivity, with the coupon screen on top.
     */
    private void startCouponActivity() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent couponIntent = new Intent(this, CouponActivity.class);
        couponIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivities(new Intent[]{mainIntent, couponIntent});
    }

    /**
     * NEW_TASK is added because the context may not be an activity; FROM_PUSH set to true makes
     * handleStart pass the given type to handlePush.
     */
    public static void startFlickerPageActivityFromPush(Context context, String type) {
        Intent intent = new Intent(context, FlickerPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(TYPE, type);
        intent.putExtra(FROM_PUSH, true);
        context.startActivity(intent);
    }
}
