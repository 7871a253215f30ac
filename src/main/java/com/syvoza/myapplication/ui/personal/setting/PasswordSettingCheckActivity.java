/*
 * Verifies the user with an SMS code before a password can be set. The code is requested for
 * UserInfo.currentPhone(). A Handler then counts down on the get button and blocks new requests
 * until it ends. A six-character entry enables the next button, which sends the phone and code for
 * checking. On success, the type passed in by the caller picks the pay-password or login-password
 * setting screen, and the origin flag is forwarded to the pay-password one.
 */
package com.syvoza.myapplication.ui.personal.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.SimpleNetworkCallback;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordSettingCheckActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Intent extra keys shared by startPasswordSettingCheckActivity and initData; both sides must
     * use the same strings.
     */
    private static final String KEY_PASSWORD_TYPE = "key_password_type";
    private static final String KEY_FROM = "key_from";

    //定时
    private static final int COUNTING_SECONDS = 30;
    //handler参数
    private static final int MSG_WHAT = 0x1111;

    private TextView mTvPhone;

    private TextView mTvGet;
    private TextView mTvNext;
    private EditText mEtValidation;

    // 0 = pay password, 1 = login password
    private int mType;
    /**
     * Origin of the flow, such as Constant.FROM_SETTING. It is not used here except to be passed
     * on to PayPasswordSettingActivity.
     */
    private int mFrom;

    private int mSeconds;
    //当前状态 //1:去获取;3:倒计时;4:重新获取
    private int mState=Constant.STATE_NORMAL;

    /**
     * Drives the countdown by re-posting MSG_WHAT to itself every 1000 ms. With mSeconds set to
     * 30, the first message shows 30 and leaves 29, and so on until the message that shows 1
     * leaves 0. The next message, about 30 seconds after the first, switches to STATE_AGAIN and
     * the retry label.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT:

                    if (mSeconds > 0) {
                        // Set on every tick, which keeps onClick ignoring taps on the get button
                        // while the countdown runs.
                        mState = Constant.STATE_COUNTING;
                        mTvGet.setText(getString(R.string.password_setting_check_get_again_with_time, mSeconds));
                        mSeconds--;
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT, 1000);
                    } else {
                        mState = Constant.STATE_AGAIN;
                        mTvGet.setText(R.string.login_get_again);
                    }
                    break;
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Uses the same six-character threshold as the next button's click check; here it only
            // toggles clickability and background as the user types.
            if (s.length() < 6) {
                mTvNext.setBackgroundResource(R.drawable.password_setting_check_next_bg);
                mTvNext.setClickable(false);
            } else {
                mTvNext.setBackgroundResource(R.drawable.password_setting_check_next_clickable_bg);
                mTvNext.setClickable(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_setting_check;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initViews();
    }

    private void initData() {
        Intent intent = getIntent();
        // Falls back to pay password and the settings origin when the extras are missing.
        mType = intent.getIntExtra(KEY_PASSWORD_TYPE, Constant.PASSWORD_PAY);
        mFrom=intent.getIntExtra(KEY_FROM,Constant.FROM_SETTING);
    }

    private void initViews() {

        if (mType == Constant.PASSWORD_PAY) {
            mTitle.setText("设置支付密码");
        } else if (mType == Constant.PASSWORD_LOGIN) {
            mTitle.setText("设置登录密码");
        }

        mTvPhone = findViewById(R.id.tv_phone);
        mTvPhone.setText(UserInfo.currentPhone());

        mEtValidation = findViewById(R.id.et_validation);
        mEtValidation.addTextChangedListener(mTextWatcher);

        mTvGet = findViewById(R.id.tv_get);
        mTvGet.setOnClickListener(this);

        mTvNext = findViewById(R.id.tv_next);
        mTvNext.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get:
                // Requests are allowed only before the first send or after the countdown ends.
                // During STATE_COUNTING taps do nothing, which prevents overlapping timers.
                if (mState==Constant.STATE_NORMAL||mState == Constant.STATE_AGAIN) {
                    getValidation();
                }
                break;
            case R.id.tv_next:

                String validation = mEtValidation.getText().toString();

                // Checked again here because setOnClickListener made the button clickable before
                // any text was typed.
                if (validation.length() < 6) {
                    ToastUtils.showShortToast(R.string.password_setting_check_input);
                } else {
                    toCheckValidation(validation);
                }
                break;
        }
    }

    private void getValidation() {
        showLoading();
        NetTool.sendGetValidation(UserInfo.currentPhone(), new SimpleNetworkCallback() {

            @Override
            public void networkUnavailable() {
                hideLoading();
            }

            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                String mag = data.getString("mag");
                showNetToastUtil(mag);

                // A failed request leaves mState unchanged, so the user can tap get again at once.
                mState = Constant.STATE_COUNTING;
                mSeconds = COUNTING_SECONDS;

                // Posting immediately draws the first tick without waiting a second.
                mHandler.sendEmptyMessage(MSG_WHAT);
            }

            @Override
            public void error(String mag) {
                hideLoading();
                showNetToastUtil(mag);
            }
        });
    }

    private void toCheckValidation(String validation) {
        showLoading();
        NetTool.sendCheckValidation(UserInfo.currentPhone(), validation, new SimpleNetworkCallback() {
            @Override
            public void networkUnavailable() {
                hideLoading();
            }

            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();

                // Any other mType value does nothing on success beyond dismissing the loading
                // indicator.
                if (mType == Constant.PASSWORD_PAY) {
                    PayPasswordSettingActivity.startPayPasswordSettingActivity(PasswordSettingCheckActivity.this,mFrom);
                } else if (mType == Constant.PASSWORD_LOGIN) {
                    LoginPasswordSettingActivity.startLoginPasswordSettingActivity(PasswordSettingCheckActivity.this);
                }
            }

            @Override
            public void error(String mag) {
                hideLoading();
                showNetToastUtil(mag);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped so the handler no longer updates mTvGet after the screen is
        // destroyed.
        if (mHandler.hasMessages(MSG_WHAT)) {
            mHandler.removeMessages(MSG_WHAT);
        }
    }

    public static void startPasswordSettingCheckActivity(BaseActivity baseActivity, int type,int from) {
        Intent intent = new Intent(baseActivity, PasswordSettingCheckActivity.class);
        intent.putExtra(KEY_PASSWORD_TYPE, type);
        intent.putExtra(KEY_FROM,from);
        baseActivity.startActivity(intent);
    }
}
