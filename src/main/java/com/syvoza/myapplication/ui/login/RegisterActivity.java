/*
 * Runs the phone-verification step shared by registration and password reset. The type in the
 * intent sets the title and whether the register and agreement links show. The user requests a
 * code and enters it, and handleNext checks both fields before asking the server to verify them;
 * on success the phone and type go to SetPasswordActivity. The get-code button uses the same state
 * machine as the login screen: 11 characters enable it, an accepted request starts a 30-second
 * Handler countdown, and OVER_STATE allows another request.
 */
package com.syvoza.myapplication.ui.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.syvoza.myapplication.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvTitle;
	private TextView mTvIconBack;
	private TextView mTvIconPhone;
	private EditText mEtPhone;
	private TextView mTvGet;
	private TextView mTvIconValidation;
	private EditText mEtValidation;
	private TextView mTvNext;
	private TextView mTvRegister188;
	private TextView mTvAgreement;
	private TextView mTvToRegister;


	// 0 = register, otherwise forget password
	private int mType;

	// States of the "get validation code" button
	private int mState = NORMAL_STATE;
	private static final int NORMAL_STATE = 0x0001;
	private static final int CLICKABLE_STATE = 0x0002;
	private static final int COUNTING_STATE = 0x0003;
	private static final int OVER_STATE = 0x0004;

	/**
	 * Tick code for this screen's countdown; it is checked in handleMessage and cleared in
	 * onDestroy.
	 */
	private static final int MSG_WHAT = 0x112;
	private static final int COUNTING_SECONDS = 30;
	private int mSeconds;
	/**
	 * Same countdown as the login screen: each tick shows the seconds left, decrements, and
	 * reposts after 1000 ms. From 30, the thirty-first tick reaches zero and switches to
	 * OVER_STATE.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_WHAT:
					if (mSeconds > 0) {
						mState = COUNTING_STATE;
						mTvGet.setText(getString(R.string.login_get_again_with_time, mSeconds));
						mSeconds--;
						mHandler.sendEmptyMessageDelayed(MSG_WHAT, 1000);
					} else {
						mState = OVER_STATE;
						mTvGet.setText(R.string.login_get_again);
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initViews();
	}

	private void initData() {
		// Falls back to register mode when the launcher passed no type.
		mType = getIntent().getIntExtra(Constant.KEY_TYPE, Constant.TYPE_REGISTER);
	}

	private void initViews() {
		Typeface icon = IconFontTypeFace.getTypeface();
		mTvTitle = findViewById(R.id.tv_title);
		mTvIconBack = findViewById(R.id.tv_icon_back);
		mTvIconBack.setTypeface(icon);
		mTvIconBack.setOnClickListener(this);
		mTvIconPhone = findViewById(R.id.tv_icon_phone);
		mTvIconPhone.setTypeface(icon);
		mEtPhone = findViewById(R.id.et_phone);
		mEtPhone.addTextChangedListener(mTextWatcher);
		// The get-code button is not disabled here; until the watcher sees 11 characters, mState
		// stays NORMAL and handleValidation ignores clicks.
		mTvGet = findViewById(R.id.tv_get);
		mTvGet.setOnClickListener(this);
		mTvIconValidation = findViewById(R.id.tv_icon_validation);
		mTvIconValidation.setTypeface(icon);
		mEtValidation = findViewById(R.id.et_validation);
		mTvNext = findViewById(R.id.tv_next);
		mTvNext.setOnClickListener(this);
		mTvRegister188 = findViewById(R.id.tv_register_188);
		mTvRegister188.setOnClickListener(this);
		mTvAgreement = findViewById(R.id.tv_agreement);
		mTvAgreement.setOnClickListener(this);
		mTvToRegister = findViewById(R.id.tv_to_register);
		mTvToRegister.setOnClickListener(this);

		// Register mode shows the extra register and agreement links and offers a way back to
		// login; any other type hides them and offers a way to register.
		if (mType == Constant.TYPE_REGISTER) {
			mTvTitle.setText(R.string.login_register);
			mTvToRegister.setText(R.string.login_to_login);
			mTvRegister188.setVisibility(View.VISIBLE);
			mTvAgreement.setVisibility(View.VISIBLE);
		} else {
			mTvTitle.setText(R.string.login_forget_password);
			mTvToRegister.setText(R.string.login_to_register);
			mTvRegister188.setVisibility(View.GONE);
			mTvAgreement.setVisibility(View.GONE);
		}
	}

	/**
	 * The type sets the screen's mode; LoginActivity passes Constant.TYPE_REGISTER or
	 * Constant.TYPE_FORGET.
	 */
	public static void startRegisterActivity(BaseActivity baseActivity, int type) {
		Intent intent = new Intent(baseActivity, RegisterActivity.class);
		intent.putExtra(Constant.KEY_TYPE, type);
		baseActivity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_agreement:
				WebActivity.startWebActivity(this, WebPageConstant.PLATFORM_AGREEMENT);
				break;
			case R.id.tv_get:
				handleValidation();
				break;
			case R.id.tv_icon_back:
				finish();
				break;
			case R.id.tv_next:
				handleNext();
				break;
			// The same link means "go to login" in register mode and "register instead" in forget
			// mode, where it opens a new register-mode screen on top of this one.
			case R.id.tv_to_register:
				if (mType == Constant.TYPE_REGISTER) {
					LoginActivity.startLoginActivity(this);
				} else {
					startRegisterActivity(this, Constant.TYPE_REGISTER);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Enables the get-code button at exactly 11 characters and disables it otherwise; during a
	 * countdown, edits leave both the state and the button unchanged.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A running countdown keeps its state until it ends.
			if (mState == COUNTING_STATE) {
				return;
			}
			if (s.length() == 11) {
				mState = CLICKABLE_STATE;
				mTvGet.setClickable(true);
				mTvGet.setBackgroundResource(R.drawable.login_tv_get_validation_clickable_bg);
			} else {
				mState = NORMAL_STATE;
				mTvGet.setClickable(false);
				mTvGet.setBackgroundResource(R.drawable.login_tv_get_validation_bg);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void handleValidation() {
		String phone = mEtPhone.getText().toString();
		// Only CLICKABLE or OVER state may request a code, and the number must still pass
		// Util.isMobileNO.
		if (mState == CLICKABLE_STATE || mState == OVER_STATE) {
			if (!Util.isMobileNO(phone)) {
				ToastUtils.showShortToast(R.string.login_input_phone_error);
			} else {
				toValidation(phone);
			}
		}
	}

	private void toValidation(String phone) {
		showLoading();
		NetTool.sendGetValidation(phone, new SimpleNetworkCallback() {
			@Override
			public void success(JSONObject data) throws JSONException {
				hideLoading();
				String mag = data.getString("mag");
				showNetToastUtil(mag);
				// The countdown starts only after the server accepts the request; the first tick
				// runs at once.
				mState = COUNTING_STATE;
				mSeconds = COUNTING_SECONDS;
				mHandler.sendEmptyMessage(MSG_WHAT);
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
	 * The checks run in order and stop at the first failure, so only one toast shows: empty phone,
	 * invalid phone, empty code, then a code whose length is not 6.
	 */
	private void handleNext() {
		String phone = mEtPhone.getText().toString();
		String validation = mEtValidation.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showShortToast(R.string.login_please_input_phone);
		} else if (!Util.isMobileNO(phone)) {
			ToastUtils.showShortToast(R.string.login_input_phone_error);
		} else if (TextUtils.isEmpty(validation)) {
			ToastUtils.showShortToast(R.string.login_please_input_validation);
		} else if (validation.length() != 6) {
			ToastUtils.showShortToast(R.string.login_input_validation_error);
		} else {
			toCheckValidation(phone, validation);
		}
	}

	private void toCheckValidation(final String phone, String validation) {
		showLoading();
		NetTool.sendCheckValidation(phone, validation, new SimpleNetworkCallback() {
			@Override
			public void success(JSONObject data) throws JSONException {
				hideLoading();
				// Passes the verified phone and the mode on; this screen is not finished and stays
				// beneath the next one.
				SetPasswordActivity.startSetPasswordActivity(RegisterActivity.this, phone, mType);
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
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending tick ends the countdown so it cannot update views after the
		// activity is destroyed.
		if (mHandler.hasMessages(MSG_WHAT)) {
			mHandler.removeMessages(MSG_WHAT);
		}
	}
}
