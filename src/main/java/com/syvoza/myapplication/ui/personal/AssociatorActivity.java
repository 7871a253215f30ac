/*
 * Shows the signed-in user's membership tier page. The avatar and phone come from UserInfo when
 * the page is created. A single NetTool.sendAssociator request then returns the tier data, which
 * handleAssociator turns into two progress rows and a ViewPager adapter. onCreate must build the
 * views before sending the request, because the callback writes into the fields that initViews
 * fills. Each of the four callback paths hides the loading indicator; a rejected token also opens
 * login, and JSON errors while applying the data end in a toast.
 */
package com.syvoza.myapplication.ui.personal;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.syvoza.myapplication.R;
import com.syvoza.myapplication.adapter.AssociatorAdapter;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.constant.WebPageConstant;
import com.syvoza.myapplication.icon.IconFontTypeFace;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.ui.personal.recharge.RechargeActivity;
import com.syvoza.myapplication.utils.GlideCircleTransform;
import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe：会员身份页面
 */
public class AssociatorActivity extends BaseTitleActivity implements View.OnClickListener {

    private ImageView mIvPortrait;
    private TextView mTvPhone;
    private TextView mTvAssociatorName;
    /**
     * Row 1 and row 2 are two copies of one layout, so their children share the ids tv_level,
     * tv_consume, pb and tv_end and must be looked up inside each row's own LinearLayout.
     */
    private LinearLayout mLlAssociator1;
    private TextView mTvLevel1;
    private TextView mTvConsume1;
    private ProgressBar mPb1;
    private TextView mTvEnd1;
    /**
     * Second row; handleAssociator hides it for the highest tier.
     */
    private LinearLayout mLlAssociator2;
    private TextView mTvLevel2;
    private TextView mTvConsume2;
    private ProgressBar mPb2;
    private TextView mTvEnd2;
    private TextView mTvToUp;
    /**
     * Shows a glyph from the icon font set in initViews, not an image.
     */
    private TextView mTvIconAssociator;
    /**
     * Gets its adapter only once the membership response arrives, so it stays empty while loading.
     */
    private ViewPager mViewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_associator;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before the request, since handleAssociator writes straight into these
        // fields.
        initViews();
        sendAssociator();
    }

    //初始化View
    private void initViews() {
        // The icon font is applied to the tier icon text view so the glyph in its text renders.
        Typeface icon = IconFontTypeFace.getTypeface();
        mTitle.setText("会员身份");
        mRightBtn.setText("会员规则");
        mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mRightBtn.setOnClickListener(this);
        mIvPortrait = findViewById(R.id.iv_portrait);
        mTvPhone = findViewById(R.id.tv_phone);
        mTvAssociatorName = findViewById(R.id.tv_associator_name);
        mTvIconAssociator = findViewById(R.id.iv_associator_icon);
        mTvIconAssociator.setTypeface(icon);
        // With no head image URL the bundled portrait is loaded; otherwise the URL is loaded with
        // the portrait as the error fallback, and both cases are cropped by GlideCircleTransform.
        if (TextUtils.isEmpty(UserInfo.currentHeadImageUrl())) {
            Glide.with(this).load(R.drawable.portrait)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(this)}).into(mIvPortrait);
        } else {
            Glide.with(this).load(UserInfo.currentHeadImageUrl()).error(R.drawable.portrait)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(this)}).into(mIvPortrait);
        }
        mTvPhone.setText(UserInfo.currentPhone());
        mLlAssociator1 = findViewById(R.id.ll_associator1);
        // findViewById on the row, not the activity, because both rows reuse the same child ids
        // and an activity-wide lookup would return the same view for both.
        mTvLevel1 = mLlAssociator1.findViewById(R.id.tv_level);
        mTvConsume1 = mLlAssociator1.findViewById(R.id.tv_consume);
        mPb1 = mLlAssociator1.findViewById(R.id.pb);
        mTvEnd1 = mLlAssociator1.findViewById(R.id.tv_end);
        mLlAssociator2 = findViewById(R.id.ll_associator2);
        mTvLevel2 = mLlAssociator2.findViewById(R.id.tv_level);
        mTvConsume2 = mLlAssociator2.findViewById(R.id.tv_consume);
        mPb2 = mLlAssociator2.findViewById(R.id.pb);
        mTvEnd2 = mLlAssociator2.findViewById(R.id.tv_end);
        mTvToUp = findViewById(R.id.tv_to_up);
        mTvToUp.setOnClickListener(this);
        mViewPager = findViewById(R.id.vp_associator);
        // 20 dp is converted to pixels so neighbouring pages keep a visible gap.
        mViewPager.setPageMargin(Util.dp2px(20));
    }

    //获取用户会员信息
    private void sendAssociator() {
        // The loading indicator is hidden again in every one of the four callback branches below.
        showLoading();
        NetTool.sendAssociator(new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                // Read before posting to the UI thread; a missing "data" object throws out of
                // success to its caller instead of reaching the catch below.
                final JSONObject jsonObject = data.getJSONObject("data");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getInt throws when a key is absent; the catch shows a toast, and any
                        // rows already written stay as filled.
                        try {
                            handleAssociator(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShortToast("出现错误了");
                        }
                    }
                });
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                // This page is not finished here, so it remains under the login page.
                LoginActivity.startLoginActivity(AssociatorActivity.this);
            }

            @Override
            public void error(String mag) {
                hideLoading();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable() {
                // No toast on this path; only the indicator is cleared.
                hideLoading();
            }
        });
    }

    //处理会员数据
    private void handleAssociator(JSONObject jsonObject) throws JSONException {
        // Each branch fills row 1 and row 2 from the current level: normal shows upgrade to silver
        // and upgrade to gold, silver shows keep silver and upgrade to gold, gold shows keep gold
        // and upgrade to black, and black shows keep black with row 2 hidden. number is the day
        // count used by the keep texts.
        int level = jsonObject.getInt("level");
        int number = jsonObject.getInt("number");
        // Stays -1 for the normal level and for any level that matches no branch; an unmatched
        // level also leaves every text at its layout default.
        int position = -1;
        if (level == Constant.ASSOCIATOR_NORMAL) {
            int silver = jsonObject.getInt("silver");
            int gold = jsonObject.getInt("gold");
            mTvAssociatorName.setText(R.string.associator_normal);
            mTvLevel1.setText(getString(R.string.associator_up) + " " + getString(R.string.associator_sliver));
            mTvConsume1.setText(getString(R.string.associator_consume_today, silver));
            mTvEnd1.setText(String.valueOf(Constant.ASSOCIATOR_SLIVER_PRICE));
            mPb1.setMax(Constant.ASSOCIATOR_SLIVER_PRICE);
            // The bar fills by the price minus the returned amount: with a price of 100 and silver
            // 30 it shows 70 of 100. An amount of 0 gives a full bar, and an amount equal to the
            // price gives an empty one.
            mPb1.setProgress(Constant.ASSOCIATOR_SLIVER_PRICE - silver);
            mTvLevel2.setText(getString(R.string.associator_up) + " " + getString(R.string.associator_gold));
            mTvConsume2.setText(getString(R.string.associator_consume_today, gold));
            mTvEnd2.setText(String.valueOf(Constant.ASSOCIATOR_GOLD_PRICE));
            mPb2.setMax(Constant.ASSOCIATOR_GOLD_PRICE);
            mPb2.setProgress(Constant.ASSOCIATOR_GOLD_PRICE - gold);
        } else if (level == Constant.ASSOCIATOR_SLIVER) {
            // Marks which page the adapter should treat as the current tier.
            position = Constant.ASSOCIATOR_SLIVER_INDEX;
            int silver = jsonObject.getInt("silver");
            int gold = jsonObject.getInt("gold");
            mTvAssociatorName.setText(R.string.associator_sliver);
            mTvLevel1.setText(getString(R.string.associator_keep) + " " + getString(R.string.associator_sliver));
            // A day count of 0 uses the today text with only the amount; otherwise the with-day
            // text formats both, e.g. number 3 and silver 500 fill its two placeholders in that
            // order.
            if (number == 0) {
                mTvConsume1.setText(getString(R.string.associator_consume_today, silver));
            } else {
                mTvConsume1.setText(getString(R.string.associator_consume_with_day, number, silver));
            }
            mTvEnd1.setText(String.valueOf(Constant.ASSOCIATOR_SLIVER_PRICE));
            mPb1.setMax(Constant.ASSOCIATOR_SLIVER_PRICE);
            mPb1.setProgress(Constant.ASSOCIATOR_SLIVER_PRICE - silver);
            mTvLevel2.setText(getString(R.string.associator_up) + " " + getString(R.string.associator_gold));
            mTvConsume2.setText(getString(R.string.associator_consume_today, gold));
            mTvEnd2.setText(String.valueOf(Constant.ASSOCIATOR_GOLD_PRICE));
            mPb2.setMax(Constant.ASSOCIATOR_GOLD_PRICE);
            mPb2.setProgress(Constant.ASSOCIATOR_GOLD_PRICE - gold);
        } else if (level == Constant.ASSOCIATOR_GOLD) {
            position = Constant.ASSOCIATOR_GOLD_INDEX;
            int gold = jsonObject.getInt("gold");
            int black = jsonObject.getInt("black");
            mTvAssociatorName.setText(R.string.associator_gold);
            mTvLevel1.setText(getString(R.string.associator_keep) + " " + getString(R.string.associator_gold));
            if (number == 0) {
                mTvConsume1.setText(getString(R.string.associator_consume_today, gold));
            } else {
                mTvConsume1.setText(getString(R.string.associator_consume_with_day, number, gold));
            }
            mTvEnd1.setText(String.valueOf(Constant.ASSOCIATOR_GOLD_PRICE));
            mPb1.setMax(Constant.ASSOCIATOR_GOLD_PRICE);
            mPb1.setProgress(Constant.ASSOCIATOR_GOLD_PRICE - gold);
            // At gold, row 2 targets the black tier, so it reads the black amount and price
            // instead of gold.
            mTvLevel2.setText(getString(R.string.associator_up) + " " + getString(R.string.associator_black));
            mTvConsume2.setText(getString(R.string.associator_consume_today, black));
            mTvEnd2.setText(String.valueOf(Constant.ASSOCIATOR_BLACK_PRICE));
            mPb2.setMax(Constant.ASSOCIATOR_BLACK_PRICE);
            mPb2.setProgress(Constant.ASSOCIATOR_BLACK_PRICE - black);
        } else if (level == Constant.ASSOCIATOR_BLACK) {
            position = Constant.ASSOCIATOR_BLACK_INDEX;
            int black = jsonObject.getInt("black");
            mTvAssociatorName.setText(R.string.associator_black);
            mTvLevel1.setText(getString(R.string.associator_keep) + " " + getString(R.string.associator_black));
            if (number == 0) {
                mTvConsume1.setText(getString(R.string.associator_consume_today, black));
            } else {
                mTvConsume1.setText(getString(R.string.associator_consume_with_day, number, black));
            }
            mTvEnd1.setText(String.valueOf(Constant.ASSOCIATOR_BLACK_PRICE));
            mPb1.setMax(Constant.ASSOCIATOR_BLACK_PRICE);
            mPb1.setProgress(Constant.ASSOCIATOR_BLACK_PRICE - black);
            // INVISIBLE rather than GONE keeps the row's space, so the layout below does not shift
            // up.
            mLlAssociator2.setVisibility(View.INVISIBLE);
        }
        // A new adapter is built on each call from the chosen position.
        mViewPager.setAdapter(new AssociatorAdapter(position));
    }

    /**
     * Starts this page from any BaseActivity without extras; the page needs no input because it
     * reads UserInfo and fetches the rest itself.
     */
    public static void startAssociatorActivity(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, AssociatorActivity.class);
        baseActivity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The title bar's right button and the top-up text both route here because initViews
        // registers this activity as their listener.
        switch (v.getId()) {
            //会员规则
            case R.id.nav_right:
                WebActivity.startWebActivity(this, WebPageConstant.MEMBERSHIP_RULES);
                break;
            //去充值
            case R.id.tv_to_up:
                RechargeActivity.startRechargeActivity(this);
                break;
            default:
                break;
        }
    }
}
