/*
 * Runs a login screen with two forms: a pager holds an account-password page and a validation-code
 * page, and one shared login button checks whichever page is current before sending a request
 * through NetTool. On success the returned user data is saved through UserInfo, the main screen
 * opens, and this screen finishes. The get-code button follows a state machine in mState: the text
 * watcher enables it at 11 characters, and a request the server accepts starts a 30-second Handler
 * countdown. When the countdown ends, OVER_STATE allows another request. Stored user info is
 * cleared when the screen is created.
 */
package com.syvoza.myapplication.ui.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.adapter.LoginAdapter;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.icon.IconFontTypeFace;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.SimpleNetworkCallback;
import com.syvoza.myapplication.ui.MainActivity;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.utils.TabLayoutUtil;
import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.utils.Util;
import com.syvoza.myapplication.view.WrapContentHeightViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TabLayout mTl;
	private WrapContentHeightViewPager mVp;
	private TextView mTvCancel;
	private TextView mTvAccountIconPhone;
	private EditText mEtAccountPhone;
	private TextView mTvAccountIconPassword;
	private EditText mEtAccountPassword;
	private TextView mTvForget;
	private TextView mTvLogin;

	private TextView mTvValidationIconPhone;
	private EditText mEtValidationPhone;
	private TextView mTvValidationGet;
	private TextView mTvValidationIconValidation;
	private EditText mEtValidationValidation;
	private TextView mTvToRegister;


	/**
	 * Index of the page on screen, kept current by the page-change listener; handleLogin reads it
	 * to choose which form to check. It starts at Constant.PAGE_ACCOUNT, and the account view is
	 * also the first one added to the pager.
	 */
	private int mCurrentPage = Constant.PAGE_ACCOUNT;
	/**
	 * Tab titles, in the same order as the pages added in initViews: the first labels the account
	 * page and the second the validation-code page.
	 */
	private static final String[] TITLE_LIST = {"账号密码登录", "验证码登录"};

	// States of the "get validation code" button
	private int mState = NORMAL_STATE;
	private static final int NORMAL_STATE = 0x0001;
	private static final int CLICKABLE_STATE = 0x0002;
	private static final int COUNTING_STATE = 0x0003;
	private static final int OVER_STATE = 0x0004;

	/**
	 * Message code for one countdown tick; only messages with this code are handled here and
	 * removed in onDestroy.
	 */
	private static final int MSG_WHAT = 0x111;
	/**
	 * Length of the countdown after a code is sent, at one tick per second.
	 */
	private static final int COUNTING_SECONDS = 30;
	private int mSeconds;
	/**
	 * Runs the resend countdown: each tick shows the seconds left, decrements, and reposts itself
	 * 1000 ms later. Starting from 30, the button shows 30, 29, ... 1 over thirty ticks, and the
	 * thirty-first tick finds zero, sets OVER_STATE and shows the plain resend text.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_WHAT:
					if (mSeconds > 0) {
						// Set again on every tick so the text watcher keeps ignoring edits while
						// the countdown runs.
						mState = COUNTING_STATE;
						mTvValidationGet.setText(getString(R.string.login_get_again_with_time, mSeconds));
						mSeconds--;
						mHandler.sendEmptyMessageDelayed(MSG_WHAT, 1000);
					} else {
						// OVER_STATE lets handleValidation send again; the clickable flag is left
						// as it was.
						mState = OVER_STATE;
						mTvValidationGet.setText(R.string.login_get_again);
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the views are built, so any stored user info is gone before a login is
		// attempted.
		UserInfo.clear();
		initViews();
	}

	private void initViews() {
		Typeface icon = IconFontTypeFace.getTypeface();

		mTvCancel = findViewById(R.id.tv_icon_cancel);
		mTvCancel.setTypeface(icon);
		mTvCancel.setOnClickListener(this);

		mTl = findViewById(R.id.tl_login);
		mVp = findViewById(R.id.vp_login);
		// Both pages are inflated without a parent and passed to LoginAdapter in the same order as
		// TITLE_LIST, so each tab position matches its page.
		List<View> viewList = new ArrayList<>();
		View accountView = LayoutInflater.from(this).inflate(R.layout.layout_account_login, null);
		viewList.add(accountView);
		View validationView = LayoutInflater.from(this).inflate(R.layout.layout_validation_login, null);
		viewList.add(validationView);
		LoginAdapter loginAdapter = new LoginAdapter(TITLE_LIST, viewList);
		mVp.setAdapter(loginAdapter);
		// The tabs take their labels from the adapter and follow the pager as it is swiped.
		mTl.setupWithViewPager(mVp);
		TabLayoutUtil.setIndicator(mTl, 30, 30);
		// Records the selected page so the shared login button knows which form to check.
		mVp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;
			}
		});

		// Both pages use the same view ids (tv_icon_phone, et_phone), so lookups go through each
		// inflated page rather than the activity to get the right copy.
		mTvValidationIconPhone = validationView.findViewById(R.id.tv_icon_phone);
		mTvValidationIconPhone.setTypeface(icon);
		mEtValidationPhone = validationView.findViewById(R.id.et_phone);
		mEtValidationPhone.addTextChangedListener(mTextWatcher);
		mTvValidationGet = validationView.findViewById(R.id.tv_get);
		mTvValidationGet.setOnClickListener(this);
		mTvValidationGet.setBackgroundResource(R.drawable.login_tv_get_validation_bg);
		// The get-code button starts disabled; the text watcher enables it once the phone field
		// holds 11 characters.
		mTvValidationGet.setClickable(false);
		mTvValidationIconValidation = validationView.findViewById(R.id.tv_icon_validation);
		mTvValidationIconValidation.setTypeface(icon);
		mEtValidationValidation = validationView.findViewById(R.id.et_validation);

		mTvAccountIconPhone = accountView.findViewById(R.id.tv_icon_phone);
		mTvAccountIconPhone.setTypeface(icon);
		mEtAccountPhone = accountView.findViewById(R.id.et_phone);
		mTvAccountIconPassword = accountView.findViewById(R.id.tv_icon_password);
		mTvAccountIconPassword.setTypeface(icon);
		mEtAccountPassword = accountView.findViewById(R.id.et_password);
		mTvForget = accountView.findViewById(R.id.tv_forget);
		mTvForget.setOnClickListener(this);

		// The login and register buttons are looked up on the activity, so they sit outside the
		// pager and one login button serves both pages.
		mTvLogin = findViewById(R.id.tv_login);
		mTvLogin.setOnClickListener(this);
		mTvToRegister = findViewById(R.id.tv_to_register);
		mTvToRegister.setOnClickListener(this);
	}

	public static void startLoginActivity(BaseActivity baseActivity) {
		Intent intent = new Intent(baseActivity, LoginActivity.class);
		baseActivity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_forget:
				RegisterActivity.startRegisterActivity(this, Constant.TYPE_FORGET);
				break;
			case R.id.tv_get:
				handleValidation();
				break;
			case R.id.tv_icon_cancel:
				// Cancel opens the main screen without finishing this one.
				MainActivity.startMainActivity(this);
				break;
			case R.id.tv_login:
				handleLogin();
				break;
			case R.id.tv_to_register:
				RegisterActivity.startRegisterActivity(this, Constant.TYPE_REGISTER);
				break;
			default:
				break;
		}
	}

	/**
	 * Watches only the validation page's phone field and switches the button on length alone, e.g.
	 * 10 characters disable it and 11 enable it; the full mobile-number check waits for the click.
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
				mTvValidationGet.setClickable(true);
				mTvValidationGet.setBackgroundResource(R.drawable.login_tv_get_validation_clickable_bg);
			} else {
				mState = NORMAL_STATE;
				mTvValidationGet.setClickable(false);
				mTvValidationGet.setBackgroundResource(R.drawable.login_tv_get_validation_bg);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void handleValidation() {
		String phone = mEtValidationPhone.getText().toString();
		// Clicks in NORMAL or COUNTING state do nothing, so no code can be requested while the
		// field is short or a countdown runs.
		if (mState == CLICKABLE_STATE || mState == OVER_STATE) {
			if (!Util.isMobileNO(phone)) {
				ToastUtils.showShortToast(R.string.login_input_phone_error);
			} else {
				toValidation(phone);
			}
		}
	}

	private void toValidation(String phone) {
		// Each callback path hides the loading indicator again, including networkUnavailable.
		showLoading();
		NetTool.sendGetValidation(phone, new SimpleNetworkCallback() {
			@Override
			public void success(JSONObject data) throws JSONException {
				hideLoading();
				String mag = data.getString("mag");
				showNetToastUtil(mag);
				// The countdown starts only after the server accepts the request; the first tick
				// is sent at once, so the button text changes right away.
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

	private void handleLogin() {
		// Only the current page's fields are checked; input on the other page is ignored.
		if (mCurrentPage == Constant.PAGE_VALIDATION) {
			String phone = mEtValidationPhone.getText().toString();
			String validation = mEtValidationValidation.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.showShortToast(R.string.login_please_input_phone);
			} else if (!Util.isMobileNO(phone)) {
				ToastUtils.showShortToast(R.string.login_input_phone_error);
			} else if (TextUtils.isEmpty(validation)) {
				ToastUtils.showShortToast(R.string.login_please_input_validation);
			} else if (validation.length() != 6) {
				ToastUtils.showShortToast(R.string.login_input_validation_error);
			} else {
				toValidationLogin(phone, validation);
			}
		} else {
			String phone = mEtAccountPhone.getText().toString();
			String password = mEtAccountPassword.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.showShortToast(R.string.login_please_input_phone);
			} else if (!Util.isMobileNO(phone)) {
				ToastUtils.showShortToast(R.string.login_input_phone_error);
			} else if (TextUtils.isEmpty(password)) {
				ToastUtils.showShortToast(R.string.login_please_input_password);
			} else {
				toLogin(phone, password);
			}
		}
	}

	private void toValidationLogin(final String phone, String validation) {
		showLoading();
		NetTool.sendValidationLogin(phone, validation, new SimpleNetworkCallback() {
			@Override
			public void success(JSONObject data) throws JSONException {
				hideLoading();
				// The user payload sits under the data key; if the key is missing, getJSONObject
				// throws JSONException out of success.
				JSONObject dataJsonObject = data.getJSONObject("data");
				UserInfo.saveUserInfo(dataJsonObject);
				String mag = data.getString("mag");
				showNetToastUtil(mag);
				// After the user is saved, the main screen opens and this screen finishes so Back
				// does not return to it.
				MainActivity.startMainActivity(LoginActivity.this);
				finish();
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

	private void toLogin(final String phone, String password) {
		showLoading();
		NetTool.sendUserLoginRequest(phone, password, new SimpleNetworkCallback() {
			@Override
			public void success(JSONObject data) throws JSONException {
				hideLoading();
				JSONObject dataJsonObject = data.getJSONObject("data");
				UserInfo.saveUserInfo(dataJsonObject);
				String mag = data.getString("mag");
				showNetToastUtil(mag);
				// Unlike code login, password login also sets a push alias from the saved user id,
				// which is read back from UserInfo after saving; the id string has to parse as an
				// int for the sequence argument.
				JPushInterface.setAlias(LoginActivity.this, Integer.parseInt(UserInfo.currentId()), UserInfo.currentId());
				MainActivity.startMainActivity(LoginActivity.this);
				finish();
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
	public void onBackPressed() {
		// Back always goes to the main screen instead of the previous activity, then finishes this
		// one.
		MainActivity.startMainActivity(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the pending tick stops the countdown from touching views after the activity is
		// destroyed.
		if (mHandler.hasMessages(MSG_WHAT)) {
			mHandler.removeMessages(MSG_WHAT);
		}
	}
}
