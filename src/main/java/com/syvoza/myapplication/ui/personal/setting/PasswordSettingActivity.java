/*
 * Shows a menu with two rows, pay password and login password. Each tap opens the SMS verification
 * screen with the matching password type and FROM_SETTING as the origin, so later screens know to
 * return to settings.
 */
package com.syvoza.myapplication.ui.personal.setting;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.icon.IconFontTypeFace;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;

public class PasswordSettingActivity extends BaseTitleActivity implements View.OnClickListener {

    private TextView mTvEnterPayPassword;
    private TextView mTvEnterLoginPassword;

    private LinearLayout mLlPayPassword;
    private LinearLayout mLlLoginPassword;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_setting;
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
        mTitle.setText("设置密码");

        // The icon font is loaded once and applied to both trailing text views, so they draw
        // glyphs from it rather than plain text.
        Typeface icon = IconFontTypeFace.getTypeface();

        // The whole row is clickable, not just its label.
        mLlPayPassword = findViewById(R.id.ll_pay_password);
        mLlPayPassword.setOnClickListener(this);
        mTvEnterPayPassword = findViewById(R.id.tv_enter_pay_password);
        mTvEnterPayPassword.setTypeface(icon);

        mLlLoginPassword = findViewById(R.id.ll_login_password);
        mLlLoginPassword.setOnClickListener(this);
        mTvEnterLoginPassword = findViewById(R.id.tv_enter_login_password);
        mTvEnterLoginPassword.setTypeface(icon);
    }

    /**
     * Static launcher that takes any BaseActivity as context and passes no extras.
     */
    public static void startPasswordSettingActivity(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, PasswordSettingActivity.class);
        baseActivity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // password type: 0 = pay password, 1 = login password
        switch (v.getId()) {
            case R.id.ll_pay_password:
                // FROM_SETTING makes the pay-password screen reached later return to
                // SettingActivity rather than to the order payment screen.
                PasswordSettingCheckActivity.startPasswordSettingCheckActivity(this, Constant.PASSWORD_PAY, Constant.FROM_SETTING);
                break;
            case R.id.ll_login_password:
                PasswordSettingCheckActivity.startPasswordSettingCheckActivity(this, Constant.PASSWORD_LOGIN, Constant.FROM_SETTING);
                break;
        }
    }
}
