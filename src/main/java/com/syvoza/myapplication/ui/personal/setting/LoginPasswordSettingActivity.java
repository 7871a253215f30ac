/*
 * Screen where the user types a new login password twice and submits it for the current phone
 * number. Two TextWatchers each keep a flag for whether their own field holds at least six
 * characters, and the confirm button is enabled and restyled only while both flags are true. A tap
 * on the button then runs stricter checks (length 6 to 16 and both fields equal) before
 * changePassword sends the request and, on success, opens the login screen.
 */
package com.syvoza.myapplication.ui.personal.setting;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.icon.IconFontTypeFace;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPasswordSettingActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Written only by the two watchers. Both start false, so the button is enabled only after each
     * field has changed to six or more characters.
     */
    private boolean mIsPasswordEnable = false;
    private boolean mIsPasswordAgainEnable = false;

    private TextView mTvIconPhone1;
    private TextView mTvIconPhone2;
    private TextView mTvSure;
    private EditText mEtPassword;
    private EditText mEtPasswordAgain;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_password_setting;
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
        mTitle.setText("设置登录密码");

        Typeface icon = IconFontTypeFace.getTypeface();

        mEtPassword = findViewById(R.id.et_password);
        mEtPassword.addTextChangedListener(mPasswordTextWatcher);

        mEtPasswordAgain = findViewById(R.id.et_password_again);
        mEtPasswordAgain.addTextChangedListener(mPasswordAgainTextWatcher);

        mTvSure = findViewById(R.id.tv_sure);
        mTvSure.setOnClickListener(this);

        mTvIconPhone1 = findViewById(R.id.tv_icon_phone1);
        mTvIconPhone1.setTypeface(icon);
        mTvIconPhone2 = findViewById(R.id.tv_icon_phone2);
        mTvIconPhone2.setTypeface(icon);
    }

    public static void startLoginPasswordSettingActivity(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, LoginPasswordSettingActivity.class);
        baseActivity.startActivity(intent);
    }

    /**
     * Updates only its own flag but re-evaluates both, since the button state depends on the pair;
     * the second watcher does the same for the confirm field.
     */
    private TextWatcher mPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Checks only the minimum length; a 17-character password still enables the button and
            // is rejected later in onClick.
            if (s.length() >= 6) {
                mIsPasswordEnable = true;
            } else {
                mIsPasswordEnable = false;
            }

            if (mIsPasswordEnable && mIsPasswordAgainEnable) {
                mTvSure.setEnabled(true);
                mTvSure.setBackgroundResource(R.drawable.login_password_setting_tv_sure_clickable_bg);
            } else {
                mTvSure.setEnabled(false);
                mTvSure.setBackgroundResource(R.drawable.login_password_setting_tv_sure_bg);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher mPasswordAgainTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() >= 6) {
                mIsPasswordAgainEnable = true;
            } else {
                mIsPasswordAgainEnable = false;
            }

            // Same rule as the first watcher: a 6-character confirmation next to a 5-character
            // password keeps the button disabled.
            if (mIsPasswordEnable && mIsPasswordAgainEnable) {
                mTvSure.setEnabled(true);
                mTvSure.setBackgroundResource(R.drawable.login_password_setting_tv_sure_clickable_bg);
            } else {
                mTvSure.setEnabled(false);
                mTvSure.setBackgroundResource(R.drawable.login_password_setting_tv_sure_bg);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // The checks run in a fixed order, and the first failure shows one toast and
                // returns, so only one problem is reported per tap. Length is checked on the first
                // field only; the equality test then forces the confirm field to the same length.
                String pass = mEtPassword.getText().toString();
                String passAgain = mEtPasswordAgain.getText().toString();
                if (TextUtils.isEmpty(pass)) {
                    ToastUtils.showShortToast("请输入密码");
                    return;
                }

                if (pass.length() < 6 || pass.length() > 16) {
                    ToastUtils.showShortToast("密码长度需要在6~16之间");
                    return;
                }

                if (TextUtils.isEmpty(passAgain)) {
                    ToastUtils.showShortToast("请输入确认密码");
                    return;
                }

                if (!pass.equals(passAgain)) {
                    ToastUtils.showShortToast("两次密码输入不一致");
                    return;
                }

                changePassword(pass);
                break;
        }
    }

    /**
     * Sends the phone number from UserInfo.currentPhone() with the new password through
     * NetTool.sendForgetPassword; every branch hides the loading indicator.
     */
    private void changePassword(String pass) {
        showLoading();
        NetTool.sendForgetPassword(UserInfo.currentPhone(), pass, new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                showNetToastUtil("修改成功，请重新登录");

                // The login screen is opened right after the success toast; this screen is not
                // finished here.
                LoginActivity.startLoginActivity(LoginPasswordSettingActivity.this);
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(LoginPasswordSettingActivity.this);
            }

            @Override
            public void error(String mag) {
                hideLoading();
                showNetToastUtil(mag);
            }

            // No message is shown when the network is unavailable; only the indicator is hidden.
            @Override
            public void networkUnavailable() {
                hideLoading();
            }
        });
    }
}
