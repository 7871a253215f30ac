/*
 * Sets a six-digit pay password after SMS verification. The grid input controls how the confirm
 * button looks. A tap sends the password through NetTool only when it is exactly six characters.
 * On success the returned user record replaces the stored one in UserInfo, and the origin flag
 * from the intent chooses whether to return to order payment or to settings.
 */
package com.syvoza.myapplication.ui.personal.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.ui.pay.OrderPayActivity;
import com.jungly.gridpasswordview.GridPasswordView;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPasswordSettingActivity extends BaseTitleActivity implements View.OnClickListener {

    private static final String KEY_FROM="key_from";

    private GridPasswordView mGridPasswordView;

    private TextView mTvSure;

    /**
     * Origin of the flow, read from the intent: Constant.FROM_PAY sends the user back to payment
     * after success, and any other value sends them to settings.
     */
    private int mFrom;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_password_setting;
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
        Intent intent=getIntent();
        mFrom=intent.getIntExtra(KEY_FROM,Constant.FROM_SETTING);
    }

    private void initViews() {

        mTitle.setText("设置支付密码");

        mGridPasswordView = findViewById(R.id.pass);

        mGridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // The button's look and clickability follow the digit count, so it only looks
                // active when all six digits are present.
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
        // No setClickable(false) follows, so the button accepts taps from the start; the length
        // check in onClick is what stops short input.
        mTvSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                String pass = mGridPasswordView.getPassWord();
                // Requires a non-empty string of exactly six characters; shorter input is ignored
                // with no message.
                if (!TextUtils.isEmpty(pass) && pass.length() == 6) {
                    setPayPass(pass);
                }
                break;
        }
    }

    private void setPayPass(String pass) {
        showLoading();
        NetTool.sendPayPassword(pass, new NetworkCallBack() {
            @Override
            public void networkUnavailable() {
                hideLoading();
            }

            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                // The updated user record arrives as a string under data and is saved before
                // navigating, so the next screen reads the saved record.
                String userInfo = data.getString("data");
                UserInfo.saveUserInfo(userInfo);

                String mag = data.getString("mag");
                showNetToastUtil(mag);

                // mFrom defaults to FROM_SETTING, so a launch without the extra returns to
                // settings.
                if (mFrom==Constant.FROM_PAY){
                    OrderPayActivity.startOrderPayActivity(PayPasswordSettingActivity.this);
                }else {
                    SettingActivity.startSettingActivity(PayPasswordSettingActivity.this);
                }

            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                // An expired token ends the flow at the login screen.
                LoginActivity.startLoginActivity(PayPasswordSettingActivity.this);
            }

            @Override
            public void error(String mag) {
                hideLoading();
                showNetToastUtil(mag);
            }
        });
    }

    public static void startPayPasswordSettingActivity(BaseActivity baseActivity,int from) {
        Intent intent = new Intent(baseActivity, PayPasswordSettingActivity.class);
        intent.putExtra(KEY_FROM,from);
        baseActivity.startActivity(intent);
    }

}
