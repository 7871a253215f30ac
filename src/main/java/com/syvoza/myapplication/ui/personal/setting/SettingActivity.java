/*
 * Builds the settings screen, whose rows open other screens, show confirmation dialogs or run
 * background work. onCreate binds every row to one click handler, then fills two info rows: the
 * cache size, computed only after the storage permission is granted, and the installed version
 * name. The cache size is kept in mCacheSize, which the clear-cache row reads to decide whether
 * there is anything to clear. The update row asks the server for the newest version code and
 * compares it with the installed one. The pay row first checks the stored pay-password and
 * password-free-payment flags.
 */
package com.syvoza.myapplication.ui.personal.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.constant.WebPageConstant;
import com.syvoza.myapplication.icon.IconFontTypeFace;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.SimpleNetworkCallback;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.ui.personal.WebActivity;
import com.syvoza.myapplication.utils.ClearCacheTask;
import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.utils.Util;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 */

public class SettingActivity extends BaseTitleActivity implements View.OnClickListener {

    private LinearLayout mLlPersonalMeans;
    private TextView mTvEnterPersonalMeans;
    private LinearLayout mLlPassword;
    private TextView mTvEnterPassword;
    private LinearLayout mLlPay;
    private TextView mTvEnterPay;
    private LinearLayout mLlClearCache;
    private TextView mTvCacheContent;
    private TextView mTvEnterClearCache;
    private LinearLayout mLlUpdate;
    private TextView mTvUpdateContent;
    private TextView mTvEnterUpdate;
    private LinearLayout mLlPrivacyPolicy;
    private TextView mTvEnterPrivacyPolicy;
    private LinearLayout mLlServiceAgreement;
    private TextView mTvEnterServiceAgreement;
    private LinearLayout mLlDisclaimer;
    private TextView mTvEnterDisclaimer;
    private LinearLayout mLlAbout;
    private TextView mTvEnterAbout;
    private TextView mTvLoginOut;

    /**
     * Cache size in megabytes (bytes / 1024 / 1024), written only by initCacheSize; it stays 0
     * until the permission is granted, if storage is not mounted, or if the folder is empty.
     */
    private float mCacheSize;//缓存大小

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because initCacheSize and initVersion write into
        // mTvCacheContent and mTvUpdateContent, which are only assigned there.
        initViews();
        initCacheSize();
        initVersion();
    }

    /**
     * Looks up each row and its trailing arrow view; the rows share this activity as their click
     * listener, and the arrows get the icon-font typeface so that their text draws as icons. The
     * two content views (cache size, version) keep the normal font.
     */
    private void initViews() {
        mTitle.setText("设置");
        Typeface icon = IconFontTypeFace.getTypeface();
        mLlPersonalMeans = findViewById(R.id.ll_personal_means);
        mLlPersonalMeans.setOnClickListener(this);
        mTvEnterPersonalMeans = findViewById(R.id.tv_enter_personal_means);
        mTvEnterPersonalMeans.setTypeface(icon);
        mLlPassword = findViewById(R.id.ll_password);
        mLlPassword.setOnClickListener(this);
        mTvEnterPassword = findViewById(R.id.tv_enter_password);
        mTvEnterPassword.setTypeface(icon);
        mLlPay = findViewById(R.id.ll_non_secret_pay);
        mLlPay.setOnClickListener(this);
        mTvEnterPay = findViewById(R.id.tv_enter_pay);
        mTvEnterPay.setTypeface(icon);
        mLlClearCache = findViewById(R.id.ll_clear_cache);
        mLlClearCache.setOnClickListener(this);
        mTvCacheContent = findViewById(R.id.tv_cache_content);
        mTvEnterClearCache = findViewById(R.id.tv_enter_clear_cache);
        mTvEnterClearCache.setTypeface(icon);
        mLlUpdate = findViewById(R.id.ll_update);
        mLlUpdate.setOnClickListener(this);
        mTvUpdateContent = findViewById(R.id.tv_current_version);
        mTvEnterUpdate = findViewById(R.id.tv_enter_update);
        mTvEnterUpdate.setTypeface(icon);
        mLlAbout = findViewById(R.id.ll_about);
        mLlAbout.setOnClickListener(this);
        mTvEnterAbout = findViewById(R.id.tv_enter_about);
        mTvEnterAbout.setTypeface(icon);
        mLlPrivacyPolicy = findViewById(R.id.ll_privacy_policy);
        mLlPrivacyPolicy.setOnClickListener(this);
        mTvEnterPrivacyPolicy = findViewById(R.id.tv_enter_privacy_policy);
        mTvEnterPrivacyPolicy.setTypeface(icon);
        mLlServiceAgreement = findViewById(R.id.ll_service_agreement);
        mLlServiceAgreement.setOnClickListener(this);
        mTvEnterServiceAgreement = findViewById(R.id.tv_enter_service_agreement);
        mTvEnterServiceAgreement.setTypeface(icon);
        mLlDisclaimer = findViewById(R.id.ll_disclaimer);
        mLlDisclaimer.setOnClickListener(this);
        mTvEnterDisclaimer = findViewById(R.id.tv_enter_disclaimer);
        mTvEnterDisclaimer.setTypeface(icon);
        mTvLoginOut = findViewById(R.id.tv_login_out);
        mTvLoginOut.setOnClickListener(this);
    }

    /**
     * 获取缓存文件夹大小
     */
    private void initCacheSize() {
        // The permission result arrives through the listener, so the cache text is filled in
        // later, not before this method returns.
        requestRuntimePermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new BaseActivity.PermissionListener() {
            @Override
            public void onGranted() {
                // Reset before summing so that a second call, such as the one after clearing, does
                // not add to the earlier total.
                mCacheSize = 0L;
                String storageState = Environment.getExternalStorageState();
                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                    // Only the direct entries of the cache folder are summed with File.length, so
                    // files inside sub-folders are not counted.
                    File file = Util.getCacheFile();
                    File files[] = file.listFiles();
                    // listFiles gives null for a folder that cannot be listed; that counts as empty.
                    if (files != null) {
                        for (File f : files) {
                            mCacheSize += f.length();
                        }
                    }
                    // Converts bytes to megabytes: 3,145,728 bytes gives 3,145,728 / 1024 / 1024 =
                    // 3.0; because this is float division, even 512 bytes gives about 0.00049
                    // rather than 0.
                    mCacheSize = mCacheSize / 1024 / 1024;
                }

                String cacheContent;
                // Exact comparison with 0 is enough here: the value is 0 only when no bytes were
                // summed, so any non-empty cache shows the formatted size string.
                if (mCacheSize != 0) {
                    cacheContent = getString(R.string.setting_cache_content, mCacheSize);
                } else {
                    cacheContent = getString(R.string.setting_no_cache_content);
                }
                mTvCacheContent.setText(cacheContent);
            }

            @Override
            public void onDenied(List<String> deniedPermissionList) {
                // On denial mCacheSize keeps its previous value, and the cache text is not
                // updated.
                ToastUtils.showLongToast("权限被拒绝，无法查看缓存大小");
            }
        });
    }

    /**
     * 初始化版本号
     */
    private void initVersion() {
        String versionName = Util.getVersionName(this);
        mTvUpdateContent.setText(getString(R.string.setting_current_version, versionName));
    }

    @Override
    public void onClick(View v) {
        // All rows share this one handler and are told apart by view id.
        switch (v.getId()) {
            case R.id.ll_personal_means:
                PersonalMeansActivity.startPersonalMeansActivity(this);
                break;
            case R.id.ll_password:
                PasswordSettingActivity.startPasswordSettingActivity(this);
                break;
            case R.id.ll_non_secret_pay:
                // The order of checks matters: without a pay password the user is sent to set one
                // first; if password-free payment is already on, a confirmation dialog is shown
                // first; only otherwise does the screen open directly.
                if (!UserInfo.isSetPayPassword()) {
                    showSetPassDialog();
                    return;
                }
                if (UserInfo.isNonSecretPayment()) {
                    showNonSecretPaymentDialog();
                    return;
                }
                NonSecretPaymentActivity.startNonSecretPaymentActivity(this);
                break;
            case R.id.ll_clear_cache:
                // Uses the last computed size, so if the permission was denied or not yet answered
                // (size still 0) the user is told there is nothing to clear.
                if (mCacheSize == 0.0f) {
                    ToastUtils.showShortToast("不需要清理缓存");
                } else {
                    showClearCacheDialog();
                }
                break;
            case R.id.ll_update:
                checkVersion();
                break;
            case R.id.ll_privacy_policy:
                WebActivity.startWebActivity(this, WebPageConstant.PRIVACY_AGREEMENT);
                break;
            case R.id.ll_service_agreement:
                WebActivity.startWebActivity(this, WebPageConstant.PLATFORM_AGREEMENT);
                break;
            case R.id.ll_disclaimer:
                WebActivity.startWebActivity(this, WebPageConstant.DISCLAIMER);
                break;
            case R.id.ll_about:
                AboutActivity.startAboutActivity(this);
                break;
            case R.id.tv_login_out:
                showLoginOutDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 显示退出登录提示框
     */
    private void showLoginOutDialog() {
        new AlertDialog.Builder(this)
                .setTitle("确认")
                .setMessage("确认退出登录")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming only starts the login screen from here.
                        LoginActivity.startLoginActivity(SettingActivity.this);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 显示清理缓存提示框
     */
    private void showClearCacheDialog() {
        new AlertDialog.Builder(this)
                .setTitle("清除缓存")
                .setMessage("确认清除缓存吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading indicator stays up until the clear task reports back in
                        // onClearFinish.
                        showLoading();
                        new ClearCacheTask(new ClearCacheTask.OnClearFinishListener() {
                            @Override
                            public void onClearFinish(boolean isSuccess) {
                                if (isSuccess) {
                                    ToastUtils.showLongToast("清理成功");
                                } else {
                                    ToastUtils.showLongToast("清理失败");
                                }
                                // The size is re-read whether or not clearing succeeded, so the
                                // row and mCacheSize match what is left on disk.
                                initCacheSize();
                                hideLoading();
                            }
                        }).execute();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 显示当前无支付密码提示框
     */
    private void showSetPassDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您未设置支付密码，是否前往设置？")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This dialog has no cancel button; it can still be closed with back or an
                        // outside tap, because it stays cancelable.
                        PasswordSettingCheckActivity.startPasswordSettingCheckActivity(SettingActivity.this, Constant.PASSWORD_PAY, Constant.FROM_SETTING);
                    }
                })
                .show();
    }

    /**
     * 已经设置支付密码是否开通过免密支付提示框
     */
    private void showNonSecretPaymentDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您已经开通免密支付是否继续操作？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NonSecretPaymentActivity.startNonSecretPaymentActivity(SettingActivity.this);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 检查是否有新版本
     */
    private void checkVersion() {
        showLoading();
        // Read once and held in a final local so that the callback below can compare against it.
        final int versionCode = Util.getVersionCode(this);
        NetTool.sendVersion(new SimpleNetworkCallback() {
            @Override
            public void success(JSONObject data) throws JSONException {
                // Each of the three callbacks hides the loading indicator, so it is cleared on
                // every outcome.
                hideLoading();
                // A missing "data" object or "candroid" key throws JSONException out of success,
                // after the loading indicator has already been hidden.
                String sRecentVersion = data.getJSONObject("data").getString("candroid");
                // -1 is the fallback when the server value is not an integer; no installed code is
                // below -1, so that case reports "already latest". With server "12" and local 10,
                // 10 < 12 and the update dialog appears.
                int recentVersion = -1;
                try {
                    recentVersion = Integer.parseInt(sRecentVersion);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (versionCode < recentVersion) {
                    showUpdateDialog();
                } else {
                    showNetToastUtil("已是最新版本");
                }
            }

            @Override
            public void error(String msg) {
                hideLoading();
                // Shows the error message passed to the callback.
                showNetToastUtil(msg);
            }

            @Override
            public void networkUnavailable() {
                // When there is no network, the indicator is hidden and no message is shown here.
                hideLoading();
            }
        });
    }

    /**
     * 显示最新版本提示框
     */
    private void showUpdateDialog() {
        // Built inside runOnUiThread so that the dialog is created on the main thread, whichever
        // thread the network callback runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(SettingActivity.this)
                        .setCancelable(false)
                        .setTitle("版本更新")
                        .setMessage("检测到新版本")
                        .setPositiveButton("立即更新", null)
                        .show()
                        .getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_VIEW with a web address hands the download page to
                                // whichever app handles it, usually a browser.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://update.example/customer/"));
                                startActivity(intent);
                            }
                        });
            }
        });
    }

    /**
     * Static launcher, so callers only need a BaseActivity and not the Intent details.
     */
    public static void startSettingActivity(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, SettingActivity.class);
        baseActivity.startActivity(intent);
    }
}
