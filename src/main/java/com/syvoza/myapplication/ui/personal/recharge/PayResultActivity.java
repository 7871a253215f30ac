/*
 * Shows the outcome of a payment, either an account top-up or an order payment, and decides where
 * the user goes next. onCreate reads the result state from the launching intent and the payment
 * kind from shared preferences. setState then fills the title, icon, colours, amount and detail
 * line for that pair. The back key and the title back button return a top-up to the recharge
 * screen. For an order payment they rebuild a home, order list and order detail stack, and for any
 * other kind they fall back to the default back behaviour.
 */
package com.syvoza.myapplication.ui.personal.recharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.icon.IconFontTypeFace;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.ui.MainActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.personal.order.OrderActivity;
import com.syvoza.myapplication.ui.personal.order.OrderDetailActivity;
import com.syvoza.myapplication.utils.SharedPreferencesUtil;
import com.syvoza.myapplication.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 支付结果界面
 * 支付状态(充值、订单里支付)
 * 点击充值(直接跳转到充值首页)
 * 点击订单(先到首页，然后跳转到订单界面，然后跳转到订单详情)
 */
public class PayResultActivity extends BaseTitleActivity implements View.OnClickListener {

	private int mState;// 支付状态 (100成功、101失败、102取消)
	private int mPayWay;// 支付方式 (1000充值、1001订单详情里支付)

	// view
	/* 支付结果标题 */
	private TextView mTvResult;
	/* 支付结果图标 */
	private TextView mTvResultIcon;
	/* 充值金额 */
	private TextView mTvMoney;
	/* 充值用户 */
	private TextView mTvName;
	/* 支付结果时间 */
	private TextView mTvResultDetail;
	/* 查看 */
	private TextView mTvLookDetail;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_pay_result;
	}

	@Override
	protected boolean canBack() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();// 获取数据
		initViews();// 初始化view
		setState();// 设置状态(充值、订单详情)
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		// A missing extra counts as a failure, so a launch without a state shows the failed
		// layout.
		mState = getIntent().getIntExtra(Constant.KEY_PAY_STATE, Constant.PAY_FAIL);
		// The payment kind comes from shared preferences, not the intent. The flow that launches
		// this screen must store it first; otherwise neither branch of setState runs and the
		// layout's default texts stay.
		mPayWay = SharedPreferencesUtil.getPayWay();
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		mLeftBtn.setOnClickListener(this);

		// 自定义字体图标
		Typeface icon = IconFontTypeFace.getTypeface();

		// 支付结果
		mTvResult = findViewById(R.id.tv_result);
		// 支付结果图标
		mTvResultIcon = findViewById(R.id.tv_result_icon);
		// The result icon is a glyph in the icon font, so it is set from an icon string resource
		// and coloured like ordinary text.
		mTvResultIcon.setTypeface(icon);
		// 充值金额
		mTvMoney = findViewById(R.id.tv_money);
		// 充值用户
		mTvName = findViewById(R.id.tv_name);
		// 支付结果时间
		mTvResultDetail = findViewById(R.id.tv_result_detail);
		// 查看
		mTvLookDetail = findViewById(R.id.tv_look_detail);
		mTvLookDetail.setOnClickListener(this);
	}

	/**
	 * 设置状态(充值、订单详情)
	 */
	private void setState() {
		// The amount shown on success is whatever the paying flow stored in preferences; it is not
		// recomputed here.
		String payMoney = SharedPreferencesUtil.getPayMoney();

		// 姓名及充值的时间
		String name;
		// The real name wins, and the nickname is used when the real name is null or empty.
		if (!TextUtils.isEmpty(UserInfo.currentRealName())) {
			name = UserInfo.currentRealName();
		} else {
			name = UserInfo.currentNickName();
		}

		// Each branch sets the views for the three results. Any other state leaves the result
		// views as the layout defines them; only the title, name and detail button are set.
		if (mPayWay == Constant.PAY_RECHARGE) {
			// 充值
			mTitle.setText("充值");
			mTvName.setText(getString(R.string.recharge_result_user, name));
			// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
			// between the two payment kinds.
			mTvLookDetail.setVisibility(View.INVISIBLE);
			switch (mState) {
				case Constant.PAY_SUCCESS:
					int success = Util.getResColor(R.color.recharge_result_success_color);
					mTvResult.setTextColor(success);
					mTvResult.setText(R.string.recharge_result_success);
					mTvResultIcon.setTextColor(success);
					mTvResultIcon.setText(R.string.recharge_result_icon_success);
					mTvMoney.setTextColor(success);
					mTvMoney.setText(getString(R.string.recharge_result_money, payMoney));
					mTvMoney.setVisibility(View.VISIBLE);
					mTvResultDetail.setText(getString(R.string.recharge_result_success_with_time, getCurrentTime()));
					break;
				case Constant.PAY_FAIL:
					int fail = Util.getResColor(R.color.recharge_result_fail_color);
					mTvResult.setTextColor(fail);
					mTvResult.setText(R.string.recharge_result_fail);
					mTvResultIcon.setTextColor(fail);
					mTvResultIcon.setText(R.string.recharge_result_icon_fail);
					mTvMoney.setVisibility(View.INVISIBLE);
					mTvResultDetail.setText(getString(R.string.recharge_result_fail_with_time, getCurrentTime()));
					break;
				// A cancel reuses the failure colour and icon; only the texts differ.
				case Constant.PAY_CANCEL:
					int cancel = Util.getResColor(R.color.recharge_result_fail_color);
					mTvResult.setTextColor(cancel);
					mTvResult.setText(R.string.recharge_result_cancel);
					mTvResultIcon.setTextColor(cancel);
					mTvResultIcon.setText(R.string.recharge_result_icon_fail);
					mTvMoney.setVisibility(View.INVISIBLE);
					mTvResultDetail.setText(getString(R.string.recharge_result_cancel_with_time, getCurrentTime()));
					break;
			}
		} else if (mPayWay == Constant.PAY_ORDER) {
			// 订单详情
			String orderId = SharedPreferencesUtil.getOrderId();
			mTitle.setText("支付结果");
			mTvName.setText(getString(R.string.recharge_result_user, name));
			// Only order payments show the button that opens the order detail stack.
			mTvLookDetail.setVisibility(View.VISIBLE);
			switch (mState) {
				case Constant.PAY_SUCCESS:
					int success = Util.getResColor(R.color.recharge_result_success_color);
					mTvResult.setTextColor(success);
					mTvResult.setText("支付成功");
					mTvResultIcon.setTextColor(success);
					mTvResultIcon.setText(R.string.recharge_result_icon_success);
					mTvMoney.setTextColor(success);
					mTvMoney.setText(getString(R.string.recharge_result_money, payMoney));
					mTvMoney.setVisibility(View.VISIBLE);
					// Instead of the time used for top-ups, the detail line embeds the stored
					// order id, e.g. an id of 42 gives 订单42支付成功.
					mTvResultDetail.setText("订单" + orderId + "支付成功");
					break;
				case Constant.PAY_FAIL:
					int fail = Util.getResColor(R.color.recharge_result_fail_color);
					mTvResult.setTextColor(fail);
					mTvResult.setText("支付失败");
					mTvResultIcon.setTextColor(fail);
					mTvResultIcon.setText(R.string.recharge_result_icon_fail);
					mTvMoney.setVisibility(View.INVISIBLE);
					mTvResultDetail.setText("订单" + orderId + "支付失败");
					break;
				case Constant.PAY_CANCEL:
					int cancel = Util.getResColor(R.color.recharge_result_fail_color);
					mTvResult.setTextColor(cancel);
					mTvResult.setText("支付取消");
					mTvResultIcon.setTextColor(cancel);
					mTvResultIcon.setText(R.string.recharge_result_icon_fail);
					mTvMoney.setVisibility(View.INVISIBLE);
					mTvResultDetail.setText("订单" + orderId + "支付取消");
					break;
			}
		}
	}

	/**
	 * 获取当前时间
	 *
	 * @return 当前时间
	 */
	private String getCurrentTime() {
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared. Output
		// has minute precision in the device's default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		Date date = new Date();
		return sdf.format(date);
	}

	/**
	 * 后退
	 */
	@Override
	public void onBackPressed() {
		// Starts the next screen without finishing this one.
		if (mPayWay == Constant.PAY_RECHARGE) {
			// 充值
			RechargeActivity.startRechargeActivity(this);
		} else if (mPayWay == Constant.PAY_ORDER) {
			// 订单详情
			startOrderDetailActivity();
		} else super.onBackPressed();
	}

	/**
	 * 点击响应事件
	 *
	 * @param view 要响应事件的控件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.nav_left:
				// Uses the same routing as onBackPressed. The fallback calls the superclass
				// directly, so the default back behaviour runs.
				if (mPayWay == Constant.PAY_RECHARGE) {
					// 充值
					RechargeActivity.startRechargeActivity(this);
				} else if (mPayWay == Constant.PAY_ORDER) {
					// 订单详情
					startOrderDetailActivity();
				} else super.onBackPressed();
				break;
			// The detail button is only visible for order payments, so this path is reached from
			// that branch.
			case R.id.tv_look_detail:
				// 查看
				startOrderDetailActivity();
				break;
		}
	}

	/**
	 * 点击查看后跳转到详情(页面跳转关系如下)
	 * 首页 -> 订单 -> 详情
	 */
	private void startOrderDetailActivity() {
		// startActivities stacks the intents in array order. The detail screen ends up on top, so
		// backing out of it lands on the order list and then the home screen.
		Intent mainIntent = new Intent(this, MainActivity.class);
		Intent orderIntent = new Intent(this, OrderActivity.class);
		Intent orderDetailIntent = new Intent(this, OrderDetailActivity.class);
		// The detail screen's id comes from preferences through getId, a separate value from the
		// order id shown in setState.
		String id = SharedPreferencesUtil.getId();
		orderDetailIntent.putExtra(Constant.KEY_ID, id);
		startActivities(new Intent[]{mainIntent, orderIntent, orderDetailIntent});
	}

	/**
	 * 开启支付结果界面
	 *
	 * @param context 上下文
	 * @param state   支付状态
	 */
	public static void startPayResultActivity(Context context, int state) {
		Intent intent = new Intent(context, PayResultActivity.class);
		// Only the state travels in the intent; the payment kind, amount and ids must already be
		// in shared preferences.
		intent.putExtra(Constant.KEY_PAY_STATE, state);
		// FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from counting as the user leaving the
		// previous activity, so its onUserLeaveHint is not called.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}
}
