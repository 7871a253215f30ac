/*
 * Shows a server-hosted web page inside the app under a title bar. The page key and an optional
 * title arrive as intent extras, usually set by one of the two static start methods. initData
 * reads them, then initViews sets the title (from the name, or from a fixed table of known page
 * keys), creates a WebView in code, adds it to the root layout and loads the address built from
 * NetTool.http, WebPageConstant.PATH and the key. onDestroy detaches and destroys that WebView.
 */
package com.syvoza.myapplication.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.constant.WebPageConstant;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;

public class WebActivity extends BaseTitleActivity {

    // 网页地址
    private String mUrl;
    /**
     * Optional title; when non-empty it overrides the title table.
     */
    private String mName;

    /**
     * Built in code rather than inflated, so onDestroy has to detach and destroy it; stays null if
     * initViews returned early.
     */
    private WebView mWebView;
    private LinearLayout mLlRoot;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData must run first because initViews reads mUrl and mName.
        initData();
        initViews();
    }

    private void initData() {
        Intent intent = getIntent();
        mUrl = intent.getStringExtra(Constant.KEY_URL);
        mName = intent.getStringExtra(Constant.KEY_NAME);
    }

    private void initViews() {
        // With a missing or empty key, nothing is loaded and no WebView is created, so mWebView
        // stays null and onDestroy skips its cleanup.
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }

        // 标题栏名称设置
        if (!TextUtils.isEmpty(mName)) {
            mTitle.setText(mName);
        } else {
            // mUrl is non-null here because of the guard above. There is no default case, so an
            // unlisted key leaves the title as it was; for example, PRIVACY_AGREEMENT with no name
            // gives web_privacy_agreement.
            switch (mUrl) {
                case WebPageConstant.MERCHANTS_DISTRIBUTION_RULE:
                    mTitle.setText(R.string.web_merchants_distribution_rule);
                    break;
                case WebPageConstant.COUPONS:
                    mTitle.setText(R.string.web_coupons);
                    break;
                case WebPageConstant.MEMBERSHIP_RULES:
                    mTitle.setText(R.string.web_membership_rule);
                    break;
                case WebPageConstant.AVOID_PAYMENT_PROTOCOL:
                    mTitle.setText(R.string.web_avoid_payment_protocol);
                    break;
                case WebPageConstant.TOP_UP_SERVICE_AGREEMENT:
                    mTitle.setText(R.string.web_top_up_service_agreement);
                    break;
                case WebPageConstant.DISCLAIMER:
                    mTitle.setText(R.string.web_disclaimer);
                    break;
                case WebPageConstant.PLATFORM_AGREEMENT:
                    mTitle.setText(R.string.web_platform_agreement);
                    break;
                case WebPageConstant.PRIVACY_AGREEMENT:
                    mTitle.setText(R.string.web_privacy_agreement);
                    break;
                case WebPageConstant.RUNNER:
                    mTitle.setText(R.string.web_runner);
                    break;
            }
        }

        mLlRoot = findViewById(R.id.ll_root);
        mWebView = new WebView(this);
        // MATCH_PARENT on both axes makes the page fill ll_root.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        mLlRoot.addView(mWebView, lp);
        // The three parts are joined as they are, with no separator added, so any slash between
        // them must come from the constants.
        String url = NetTool.http + WebPageConstant.PATH + mUrl;
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // super.onDestroy runs first; any exception during teardown is caught and printed so it
        // cannot crash the closing activity.
        try {
            // 释放资源
            if (mWebView != null) {
                mWebView.removeAllViews();
                // The WebView is taken out of its parent before destroy(); removeAllViews here
                // clears every child of that parent, not only the WebView.
                if (mWebView.getParent() != null) {
                    ((ViewGroup) mWebView.getParent()).removeAllViews();
                }
                mWebView.destroy();
                mWebView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 启动WebActivity
     * @param baseActivity 启动所需传入的Activity
     */
    public static void startWebActivity(BaseActivity baseActivity, String url) {
        Intent intent = new Intent(baseActivity, WebActivity.class);
        intent.putExtra(Constant.KEY_URL, url);
        baseActivity.startActivity(intent);
    }

    /**
     * A non-empty name is shown as the title instead of the key table entry.
     */
    public static void startWebActivity(BaseActivity baseActivity, String url, String name) {
        Intent intent = new Intent(baseActivity, WebActivity.class);
        intent.putExtra(Constant.KEY_URL, url);
        intent.putExtra(Constant.KEY_NAME, name);
        baseActivity.startActivity(intent);
    }

}
