/*
 * Lets a user who is already identified by a phone number from the launching Intent set a
 * password, either to register a new account or to recover a forgotten one. The type extra decides
 * the mode twice: initViews uses it to pick the labels and to show or hide the register and
 * agreement links, and handleSure uses it to pick which request to send once both fields pass
 * validation. Each request shows a loading indicator, and all three callbacks hide it. On success
 * the server's "mag" text is toasted and the login screen is opened.
 */
package com.syvoza.myapplication.ui.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.constant.WebPageConstant;
import com.syvoza.myapplication.icon.IconFontTypeFace;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.SimpleNetworkCallback;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.personal.WebActivity;
import com.syvoza.myapplication.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {


    private TextView mTvIconBack;
    private TextView mTvAccount;
    private TextView mTvIconPassword;
    private EditText mEtPassword;
    private TextView mTvIconPasswordAgain;
    private EditText mEtPasswordAgain;
    private TextView mTvSure;
    private TextView mTvRegister188;
    private TextView mTvAgreement;
    private TextView mTvToLogin;

    private String mPhone;
    private int mType;//0注册   1忘记密码

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initViews, because initViews reads mType and mPhone to build
        // the mode-specific labels.
        initData();
        initViews();
    }

    private void initData() {
        Intent intent = getIntent();
        // The phone is not checked here; it is shown in the account label and sent as-is with
        // either request.
        mPhone = intent.getStringExtra(Constant.KEY_PHONE);
        // If the type extra is missing, the screen falls back to register mode.
        mType = intent.getIntExtra(Constant.KEY_TYPE, Constant.TYPE_REGISTER);
    }

    private void initViews() {
        // One icon typeface is shared by the back, password and confirm-password icon views.
        Typeface icon = IconFontTypeFace.getTypeface();

        mTvIconBack = findViewById(R.id.tv_icon_back);
        mTvIconBack.setTypeface(icon);
        mTvIconBack.setOnClickListener(this);

        mTvAccount = findViewById(R.id.tv_account);

        mTvIconPassword = findViewById(R.id.tv_icon_password);
        mTvIconPassword.setTypeface(icon);

        mEtPassword  = findViewById(R.id.et_password);

        mTvIconPasswordAgain = findViewById(R.id.tv_icon_password_again);
        mTvIconPasswordAgain.setTypeface(icon);

        mEtPasswordAgain  = findViewById(R.id.et_password_again);

        mTvSure = findViewById(R.id.tv_sure);
        mTvSure.setOnClickListener(this);

        mTvRegister188 = findViewById(R.id.tv_register_188);
        mTvRegister188.setOnClickListener(this);

        mTvAgreement = findViewById(R.id.tv_agreement);
        mTvAgreement.setOnClickListener(this);

        mTvToLogin = findViewById(R.id.tv_to_login);
        mTvToLogin.setOnClickListener(this);

        // Only TYPE_REGISTER gets register mode; any other type value gets the recovery labels and
        // hides both links.
        if (mType == Constant.TYPE_REGISTER) {
            mTvAccount.setText(getString(R.string.login_register_account, mPhone));
            mTvSure.setText(R.string.login_register);
            mTvRegister188.setVisibility(View.VISIBLE);
            mTvAgreement.setVisibility(View.VISIBLE);
        } else {
            mTvAccount.setText(getString(R.string.login_forget_account, mPhone));
            mTvSure.setText(R.string.login_get_back);
            mTvRegister188.setVisibility(View.GONE);
            mTvAgreement.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_icon_back:
                finish();
                break;
            case R.id.tv_sure:
                handleSure();
                break;
            case R.id.tv_to_login:
                LoginActivity.startLoginActivity(this);
                break;
            case R.id.tv_agreement:
                WebActivity.startWebActivity(this, WebPageConstant.PLATFORM_AGREEMENT);
                break;
        }
    }

    private void handleSure() {
        String password = mEtPassword.getText().toString();
        String passwordAgain = mEtPasswordAgain.getText().toString();
        // The checks run in order and only the first failure is toasted, with no request sent. For
        // example, "abc" typed in both fields fails the length check. Lengths of 6 and 16 pass,
        // while 5 and 17 fail. Length is counted in Java chars, so an empty confirmation is
        // reported only after the first password's length is accepted.
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShortToast(R.string.login_please_input_password);
        } else if(password.length() < 6 || password.length() > 16){
            ToastUtils.showShortToast("密码长度必须为6~16位");
        }else if (TextUtils.isEmpty(passwordAgain)) {
            ToastUtils.showShortToast(R.string.login_please_input_password_again);
        } else if (!password.equals(passwordAgain)) {
            ToastUtils.showShortToast(R.string.login_password_not_equals);
        } else if (mType == Constant.TYPE_REGISTER) {
            toRegister(password);
        } else {
            toForget(password);
        }
    }

    private void toForget(String password) {
        // The indicator goes up before the asynchronous call, and each callback below hides it
        // before doing anything else.
        showLoading();
        NetTool.sendForgetPassword(mPhone, password, new SimpleNetworkCallback() {

            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                // getString throws JSONException if "mag" is absent. That exception leaves
                // success() after loading is hidden, so the toast and the navigation to login are
                // skipped.
                String mag =  data.getString("mag");
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(SetPasswordActivity.this);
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

    private void toRegister(String password) {
        showLoading();
        // This follows the same callback flow as toForget but uses the registration request.
        NetTool.sendRegister(mPhone, password, new SimpleNetworkCallback() {

            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                String mag =  data.getString("mag");
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(SetPasswordActivity.this);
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

    /**
     * Preferred entry point, since it sets both extras that initData reads. The type should be
     * Constant.TYPE_REGISTER for registration; any other value is handled as password recovery.
     */
    public static void startSetPasswordActivity(BaseActivity baseActivity, String phone, int type) {
        Intent intent = new Intent(baseActivity, SetPasswordActivity.class);
        intent.putExtra(Constant.KEY_PHONE, phone);
        intent.putExtra(Constant.KEY_TYPE, type);
        baseActivity.startActivity(intent);
    }
}
