/*
 * Lets the user pick or type a top-up amount, then moves on to payment. onCreate wires the views
 * and requests the balance and price tiers. The network callback stores the returned user data,
 * then shows the balance and rebuilds the grid of price tiles on the UI thread. Tapping a tile
 * highlights it and writes its amount into the input, typing by hand clears every highlight, and a
 * second watcher enables the recharge button only while the input is non-empty. The button checks
 * that the amount is a whole number and opens the payment screen, and onNewIntent clears the input
 * and reloads.
 */
package com.syvoza.myapplication.ui.personal.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.WebPageConstant;
import com.syvoza.myapplication.model.Price;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.ui.personal.WebActivity;
import com.syvoza.myapplication.utils.GlideCircleTransform;
import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.utils.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户充值
 */
public class RechargeActivity extends BaseTitleActivity implements View.OnClickListener {

	// view
	/* 用户头像 */
	private ImageView mIvPortrait;
	/* 用户手机号 */
	private TextView mTvPhone;
	/* 余额 */
	private TextView mTvMoney;
	/* 自定义金额 */
	private EditText mEtMoney;
	/* 价格列表 */
	private GridLayout mGlMoney;
	/* 会员介绍 */
	private TextView mTvAssociator;
	/* 充值按钮 */
	private TextView mTvToRecharge;
	/* 充值协议 */
	private TextView mTvAgreement;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_recharge;
	}

	@Override
	protected boolean canBack() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();// 初始化view
		sendRechargeShowMoney();// 联网获取账户余额和充值列表
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		mTitle.setText("账户充值");
		// 用户头像
		mIvPortrait = findViewById(R.id.iv_portrait);
		// 用户手机号
		mTvPhone = findViewById(R.id.tv_phone);
		// 余额
		mTvMoney = findViewById(R.id.tv_money);
		// 自定义金额
		mEtMoney = findViewById(R.id.et_money);
		// 价格列表
		mGlMoney = findViewById(R.id.gl_price);
		// 会员介绍
		mTvAssociator = findViewById(R.id.tv_associator);
		// 充值按钮
		mTvToRecharge = findViewById(R.id.tv_to_recharge);
		mTvToRecharge.setOnClickListener(this);
		// Starts disabled; mToRechargeTvTextWatcher enables it once the input holds text.
		mTvToRecharge.setClickable(false);
		// 充值协议
		mTvAgreement = findViewById(R.id.tv_agreement);

		// 设置头像
		if (TextUtils.isEmpty(UserInfo.currentHeadImageUrl())) {
			// 头像为空
			Glide.with(this)
					.load(R.drawable.portrait)
					.transform(new GlideCircleTransform(this))
					.into(mIvPortrait);
		} else {
			// 获取服务器头像
			Glide.with(this)
					.load(UserInfo.currentHeadImageUrl())
					.transform(new GlideCircleTransform(this))
					.error(R.drawable.portrait)
					.into(mIvPortrait);
		}
		// 设置手机号
		mTvPhone.setText(UserInfo.currentPhone());
		// mTextWatcher is detached while a tile writes its amount, so the tile stays highlighted.
		// The button watcher stays attached, so that same write still enables the button.
		mEtMoney.addTextChangedListener(mTextWatcher);// 监听输入改变
		mEtMoney.addTextChangedListener(mToRechargeTvTextWatcher);// 根据是否有钱设置充值按钮样式及可用不可用

		/* 会员介绍 */
		String textAssociator = getString(R.string.recharge_associator);// 会员介绍文字内容
		SpannableString associatorSs = new SpannableString(textAssociator);// 文字内容
		// The link covers the last four characters of the resource string, so that string must be
		// at least four characters long or setSpan gets a negative start.
		associatorSs.setSpan(mAssociatorClickableSpan, textAssociator.length() - 4, textAssociator.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 点击会员介绍字体修改
		mTvAssociator.setMovementMethod(LinkMovementMethod.getInstance());// 设置可点击
		// A transparent highlight stops the link from flashing a coloured background when tapped.
		mTvAssociator.setHighlightColor(Util.getResColor(android.R.color.transparent));// 点击时的默认颜色，设置为透明
		mTvAssociator.setText(associatorSs);// 设置文字内容

		/* 充值协议 */
		String textAgreement = getString(R.string.recharge_agreement);
		SpannableString agreementSs = new SpannableString(textAgreement);
		ForegroundColorSpan fcs = new ForegroundColorSpan(Util.getResColor(R.color.recharge_custom_recharge_color));// 设置文字颜色
		// The first six characters get both the colour and the link, so the agreement string needs
		// at least six characters.
		agreementSs.setSpan(fcs, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 充值协议字体颜色修改
		agreementSs.setSpan(mAgreementClickableSpan, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 点击充值协议字体修改
		mTvAgreement.setMovementMethod(LinkMovementMethod.getInstance());// 设置可点击
		mTvAgreement.setHighlightColor(Util.getResColor(android.R.color.transparent));// 点击时的默认颜色，设置为透明
		mTvAgreement.setText(agreementSs);// 设置文字内容
	}

	/**
	 * 联网获取账户余额和充值列表
	 */
	private void sendRechargeShowMoney() {
		// Every callback path below hides this loading indicator again.
		showLoading();
		NetTool.sendRechargeShowMoney(new NetworkCallBack() {
			@Override
			public void success(JSONObject data) throws JSONException {
				hideLoading();
				// Expects data.money as an array of price objects and data.user as the user
				// object. A missing key throws JSONException out of success before the UI is
				// touched.
				JSONObject dataJSONObject = data.getJSONObject("data");
				JSONArray money = dataJSONObject.getJSONArray("money");
				JSONObject userInfo = dataJSONObject.getJSONObject("user");
				// User info is saved before the UI block runs, so currentOverplus reads the
				// freshly returned balance.
				UserInfo.saveUserInfo(userInfo);
				Gson gson = new Gson();
				// TypeToken keeps the generic List<Price> type, which a plain class literal would
				// lose to erasure.
				final List<Price> priceList = gson.fromJson(money.toString(), new TypeToken<List<Price>>() {
				}.getType());
				// The view updates are posted to the main thread because this callback may arrive
				// on another thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String sMoney = UserInfo.currentOverplus();
						float money = 0;
						try {
							// A non-numeric balance leaves 0; a value of "12.5" shows as 12.5
							// through the recharge_money format.
							money = Float.parseFloat(sMoney);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						mTvMoney.setText(getString(R.string.recharge_money, money));
						setPriceList(priceList);
					}
				});
			}

			@Override
			public void tokenInvalid(String msg) {
				hideLoading();
				showNetToastUtil(msg);
				// An expired token shows the message, then sends the user to the login screen.
				LoginActivity.startLoginActivity(RechargeActivity.this);
			}

			@Override
			public void error(String msg) {
				hideLoading();
				showNetToastUtil(msg);
			}

			@Override
			public void networkUnavailable() {
				// No message is shown here; only the loading indicator is dismissed.
				hideLoading();
			}
		});
	}

	/**
	 * 设置价格列表
	 *
	 * @param priceList 价格列表内容
	 */
	private void setPriceList(List<Price> priceList) {
		// Clearing first keeps a reload from onNewIntent from adding a second set of tiles. It
		// also keeps each child index equal to its list index, which setPriceSelect relies on.
		mGlMoney.removeAllViews();
		int size = priceList.size();
		for (int i = 0; i < size; i++) {
			final Price price = priceList.get(i);
			// 获取一个view
			RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_price, null);
			// 设置价格文字
			setPrice(rl, price.getFilling(), price.getRebates());
			// 设置点击事件
			final int index = i;
			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 背景为默认颜色
					setAllPriceUnselect();
					// 改变点击位置背景
					setPriceSelect(index);
					// Detaching mTextWatcher stops its afterTextChanged from clearing the
					// highlight just set.
					mEtMoney.removeTextChangedListener(mTextWatcher);
					int filling = priceList.get(index).getFilling();
					mEtMoney.setText(String.valueOf(filling));
					// Puts the cursor at the end of the written amount, e.g. after the third digit
					// of 100.
					mEtMoney.setSelection(String.valueOf(filling).length());
					mEtMoney.addTextChangedListener(mTextWatcher);
				}
			});

			// Tiles fill row by row; with 3 columns, item 4 goes to row 1, column 1. A width of 0
			// with column weight 1 splits each row evenly.
			GridLayout.Spec rowSpec = GridLayout.spec(i / mGlMoney.getColumnCount());
			GridLayout.Spec columnSpec = GridLayout.spec(i % mGlMoney.getColumnCount(), 1f);
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams(rowSpec, columnSpec);
			lp.width = 0;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// Only tiles after the first column get a 20dp left gap, and only tiles below the
			// first row get a 20dp top gap. The grid therefore has no outer margin.
			if (i % (mGlMoney.getColumnCount()) != 0) {
				lp.leftMargin = Util.dp2px(20);
			}
			if (i / (mGlMoney.getColumnCount()) != 0) {
				lp.topMargin = Util.dp2px(20);
			}

			mGlMoney.addView(rl, lp);
		}
	}

	/**
	 * 设置价格文字
	 *
	 * @param rl      这次层布局
	 * @param filling 价格
	 * @param rebates 价格
	 */
	private void setPrice(RelativeLayout rl, int filling, int rebates) {
		TextView child0 = (TextView) rl.getChildAt(0);
		TextView child1 = (TextView) rl.getChildAt(1);
		// Skipped unless the tile layout has at least two children.
		if (child0 != null && child1 != null) {
			child0.setText(getString(R.string.recharge_show_price, filling));
			// The second label shows the bonus; filling 100 and rebates 120 give 20.
			child1.setText(String.valueOf(rebates - filling));
		}
	}

	/**
	 * 设置背景都为默认背景
	 */
	private void setAllPriceUnselect() {
		int count = mGlMoney.getChildCount();
		for (int i = 0; i < count; i++) {
			mGlMoney.getChildAt(i).setBackgroundResource(R.drawable.recharge_tv_price_bg);
		}
	}

	/**
	 * 设置选择的背景
	 *
	 * @param index 选择的item的位置
	 */
	private void setPriceSelect(int index) {
		// The index must be a current child position. Tiles are added in list order, so it matches
		// the price list.
		mGlMoney.getChildAt(index).setBackgroundResource(R.drawable.recharge_tv_select_bg);
	}

	/**
	 * 响应事件
	 *
	 * @param view 要响应事件的控件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_to_recharge:
				// 充值按钮
				String sMoney = mEtMoney.getText().toString();
				int money = 0;
				try {
					// Non-integer input such as 12.5, or a value past int range, leaves money at
					// 0, and the zero check below rejects it.
					money = Integer.parseInt(sMoney);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Empty input also arrives here as 0 after the caught exception, but this check
				// gives it its own message first.
				if (TextUtils.isEmpty(sMoney)) {
					ToastUtils.showShortToast(R.string.recharge_please_input_money);
					return;
				}

				if (money == 0) {
					ToastUtils.showShortToast("充值金额不能为0");
					return;
				}

				// Only a non-empty, non-zero integer reaches the payment screen.
				RechargePayActivity.startRechargePayActivity(this, money);
				break;
		}
	}

	/**
	 * 回到此界面时清除充值金额并重新获取数据
	 *
	 * @param intent 新的intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Clearing the text fires both watchers, which removes any highlight and disables the
		// button before the reload.
		mEtMoney.setText("");
		sendRechargeShowMoney();
	}

	/**
	 * 启动充值界面
	 *
	 * @param baseActivity 上下文
	 */
	public static void startRechargeActivity(BaseActivity baseActivity) {
		Intent intent = new Intent(baseActivity, RechargeActivity.class);
		baseActivity.startActivity(intent);
	}

	/**
	 * 监听输入事件
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Any edit clears all tile highlights, whether typed or set by code while this watcher
			// is attached.
			setAllPriceUnselect();
		}
	};

	/**
	 * 底部充值按钮根据是否输入了金额设置样式
	 */
	private TextWatcher mToRechargeTvTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			// 输入内容有(非)0个字符，设置样式及可点击
			if (charSequence.length() == 0) {
				// Only the length is checked here; onClick validates the actual content.
				mTvToRecharge.setBackgroundResource(R.drawable.recharge_tv_bg);
				mTvToRecharge.setClickable(false);
			} else {
				mTvToRecharge.setBackgroundResource(R.drawable.recharge_tv_clickable_bg);
				mTvToRecharge.setClickable(true);
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	};

	/**
	 * 点击会员介绍
	 */
	private ClickableSpan mAssociatorClickableSpan = new ClickableSpan() {
		@Override
		public void onClick(View widget) {
			// 点击会员介绍后跳转到网页
			WebActivity.startWebActivity(RechargeActivity.this, WebPageConstant.MEMBERSHIP_RULES);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Underlined and in the same colour as the agreement link, so both links look alike
			// apart from the underline.
			ds.setUnderlineText(true);// 下划线
			ds.setColor(Util.getResColor(R.color.recharge_custom_recharge_color));// 颜色
		}
	};

	/**
	 * 点击充值协议
	 */
	private ClickableSpan mAgreementClickableSpan = new ClickableSpan() {
		@Override
		public void onClick(View widget) {
			// 点击充值协议跳转到充值协议
			WebActivity.startWebActivity(RechargeActivity.this, WebPageConstant.TOP_UP_SERVICE_AGREEMENT);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Not calling super skips ClickableSpan's default link colour and underline. The
			// ForegroundColorSpan set in initViews therefore decides the colour.
			ds.setUnderlineText(false);// 无下划线
		}
	};
}
