/*
 * Shows the user's points and sign-in streak and lets a long press sign in for today. checkSignIn
 * fetches the personal data, stores it through UserInfo.saveUserInfo, and fills the views from
 * UserInfo on the UI thread. It also sets mIsSignIn from the server's sign flag. The long-press
 * handler reads that flag to either open a confirmation dialog or show a toast. A confirmed
 * sign-in calls toSignIn, which shows the server message and then repeats checkSignIn so points
 * and state refresh.
 */
package com.syvoza.myapplication.ui.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe：签到页面
 */
public class SignInActivity extends BaseTitleActivity implements View.OnLongClickListener {

    private TextView mTvLastSignIn;
    private TextView mTvCurrentPoint;
    private TextView mTvContinuity;
    private TextView mTvSignPower;
    private LinearLayout mLlSignIn;
    /**
     * Starts false, so a long press before the first response opens the dialog; set true only when
     * the response's sign field equals "0".
     */
    private boolean mIsSignIn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_in;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        checkSignIn();
    }

    //初始化View
    private void initViews() {
        mTitle.setText("我的积分");
        mTvLastSignIn = findViewById(R.id.tv_last_sign);
        // The asset font is applied only to the last sign-in and current points texts.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/typeface.ttf");
        mTvLastSignIn.setTypeface(typeface);
        mTvCurrentPoint = findViewById(R.id.tv_current);
        mTvCurrentPoint.setTypeface(typeface);
        mTvContinuity = findViewById(R.id.tv_continuity);
        mTvSignPower = findViewById(R.id.tv_sign_power);
        mLlSignIn = findViewById(R.id.ll_sign_in);
        // A long press, not a tap, is what starts a sign-in.
        mLlSignIn.setOnLongClickListener(this);
    }

    //获取积分和签到状态
    private void checkSignIn() {
        showLoading();
        NetTool.sendUserPersonalMeans(new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                // The user fields sit one level deeper, in data.data, while sign and singTime sit
                // in data itself.
                JSONObject dataJsonObject = data.getJSONObject("data").getJSONObject("data");
                // Must run before the Runnable below, which reads points and streak back out of
                // UserInfo.
                UserInfo.saveUserInfo(dataJsonObject);
                final String sign = data.getJSONObject("data").getString("sign");
                // Defaults to an empty string, so the last sign-in text is blanked when the
                // response has no singTime.
                String singTime = "";
                if (data.getJSONObject("data").has("singTime")) {
                    singTime = data.getJSONObject("data").getString("singTime");
                }
                final String finalSingTime = singTime;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvCurrentPoint.setText(UserInfo.currentIntagral() + "分");
                        mTvContinuity.setText("已连续签到" + UserInfo.currentSign() + "天");
                        // "0" means already signed in today; any other value shows the last
                        // sign-in time and allows signing.
                        if ("0".equals(sign)) {
                            mTvLastSignIn.setText("今日已签到");
                            mIsSignIn = true;
                        } else {
                            mTvLastSignIn.setText(finalSingTime);
                            mIsSignIn = false;
                        }
                    }
                });
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(SignInActivity.this);
            }

            @Override
            public void error(String mag) {
                hideLoading();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable() {
                hideLoading();
            }
        });
    }

    //签到
    private void toSignIn() {
        showLoading();
        NetTool.sendSignIn(new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                // The server's message is shown as the toast text for a successful sign-in.
                String mag = data.getString("mag");
                showNetToastUtil(mag);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-queries instead of updating locally, so points, streak and mIsSignIn
                        // come from the server.
                        checkSignIn();
                    }
                });
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(SignInActivity.this);
            }

            @Override
            public void error(String mag) {
                hideLoading();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable() {
                hideLoading();
            }
        });
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sign_in:
                // Reads the flag from the most recent checkSignIn to decide between the dialog and
                // the toast.
                if (false == mIsSignIn) {
                    showSignInDialog();
                } else {
                    ToastUtils.showShortToast("今日已签到");
                }
                break;
            default:
                break;
        }
        // Returning true consumes the long press, so no click is delivered afterwards.
        return true;
    }

    //提示对话框
    private void showSignInDialog() {
        // The dialog cannot be dismissed by back or by tapping outside; the cancel button has no
        // listener and only closes it.
        new AlertDialog.Builder(this).setTitle("签到")// 设置对话框标题
                .setMessage("现在签到，赚取积分？")// 设置显示的内容
                .setPositiveButton("签到", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toSignIn();
                    }
                }).setNegativeButton("取消", null).setCancelable(false).show();
    }

    public static void startSignInActivity(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, SignInActivity.class);
        baseActivity.startActivity(intent);
    }
}
