/*
 * Lets the user switch password-free payment on or off by entering a six-digit password. initViews
 * reads UserInfo.isNonSecretPayment() once to label the title and button. handleSureClick reads
 * the same flag again at tap time to choose between the close and open requests, and both send the
 * grid's current password through NetTool. On success the local flag in UserInfo is flipped to
 * match and the app returns to MainActivity; an invalid token sends the user to login instead.
 */
package com.syvoza.myapplication.ui.personal.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.WebPageConstant;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.MainActivity;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.ui.personal.WebActivity;
import com.jungly.gridpasswordview.GridPasswordView;

import org.json.JSONException;
import org.json.JSONObject;

public class NonSecretPaymentActivity extends BaseTitleActivity implements View.OnClickListener {

    private GridPasswordView mGridPasswordView;

    private TextView mTvSure;
    private TextView mTvDisclaimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_non_secret_payment;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {

        //密码
        mGridPasswordView = findViewById(R.id.pass);

        // Enables the confirm button and switches it to the active background only once the grid
        // holds six characters. Below six, for example after deleting one digit from a full entry,
        // the button is disabled again.
        mGridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                if (psw.length() < 6) {
                    mTvSure.setClickable(false);
                    mTvSure.setBackgroundResource(R.drawable.login_password_setting_tv_sure_bg);
                } else {
                    mTvSure.setClickable(true);
                    mTvSure.setBackgroundResource(R.drawable.login_password_setting_tv_sure_clickable_bg);
                }
            }

            @Override
            public void onInputFinish(String psw) {

            }
        });

        mTvSure = findViewById(R.id.tv_sure);
        mTvSure.setOnClickListener(this);
        // setOnClickListener made it clickable; it stays off until six digits are typed.
        mTvSure.setClickable(false);

        //声明
        mTvDisclaimer = findViewById(R.id.tv_disclaimer);
        mTvDisclaimer.setOnClickListener(this);

        //已经开通
        if (UserInfo.isNonSecretPayment()) {
            mTitle.setText("取消免密支付");
            mTvSure.setText("取消免密支付");
        } else {
            mTitle.setText("开通免密支付");
            mTvSure.setText("开通免密支付");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_disclaimer:
                WebActivity.startWebActivity(this, WebPageConstant.AVOID_PAYMENT_PROTOCOL);
                break;
            case R.id.tv_sure:
                handleSureClick();
                break;
        }
    }

    /**
     * Goes by the stored flag rather than the button label: if it is already opened the close
     * request is sent, otherwise the open request.
     */
    private void handleSureClick() {

        if (UserInfo.isNonSecretPayment()) {
            closeNonSecretPayment();
        } else {
            openNonSecretPayment();
        }
    }

    /**
     * The loading indicator shown here is hidden in each of the four callback branches, so any new
     * branch must also call hideLoading.
     */
    private void closeNonSecretPayment() {
        showLoading();
        NetTool.sendCloseNonSecretPayment(mGridPasswordView.getPassWord(), new NetworkCallBack() {
            @Override
            public void networkUnavailable() {
                hideLoading();
            }

            @Override
            public void success(JSONObject data) throws JSONException {
                // The server message under key mag is shown as a toast. If that key is absent,
                // getString throws JSONException, which skips the flag update and navigation
                // below.
                hideLoading();
                String mag = data.getString("mag");
                showNetToastUtil(mag);

                // The local flag is cleared only after the server confirms, so a failed or
                // unreachable request leaves the stored state unchanged.
                UserInfo.setNonSecretPaymentClose();
                MainActivity.startMainActivity(NonSecretPaymentActivity.this);
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(NonSecretPaymentActivity.this);
            }

            @Override
            public void error(String mag) {
                hideLoading();
                showNetToastUtil(mag);
            }
        });
    }

    private void openNonSecretPayment() {

        showLoading();
        NetTool.sendOpenNonSecretPayment(mGridPasswordView.getPassWord(), new NetworkCallBack() {
            @Override
            public void networkUnavailable() {
                // When there is no network no toast is shown; only the loading indicator is
                // dismissed and the screen stays as is.
                hideLoading();
            }

            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                String mag = data.getString("mag");
                showNetToastUtil(mag);

                // Mirrors the close path: the flag is set only on server success, before returning
                // to the main screen.
                UserInfo.setNonSecretPaymentOpen();
                MainActivity.startMainActivity(NonSecretPaymentActivity.this);
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(NonSecretPaymentActivity.this);
            }

            @Override
            public void error(String mag) {
                hideLoading();
                showNetToastUtil(mag);
            }
        });

    }

    /**
     * Static launcher; it passes no extras because the screen reads its mode from UserInfo.
     */
    public static void startNonSecretPaymentActivity(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, NonSecretPaymentActivity.class);
        baseActivity.startActivity(intent);
    }
}
