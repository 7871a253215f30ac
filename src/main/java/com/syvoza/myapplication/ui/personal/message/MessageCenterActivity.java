/*
 * Shows how many personal and system messages there are and links to the matching list. onCreate
 * builds the views and then requests the counts once. A loading indicator stays up until a
 * callback hides it. On success the two counts fill their labels and their sum goes into the
 * title. Tapping either row opens MessageAllActivity with true for personal or false for system.
 */
package com.syvoza.myapplication.ui.personal.message;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.icon.IconFontTypeFace;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseTitleActivity implements View.OnClickListener {

    private LinearLayout mLlPersonalMsg;
    private LinearLayout mLlSystemMsg;
    private TextView mTvIconPersonal;
    private TextView mTvIconSystem;
    private TextView mTvNumPersonal;
    private TextView mTvNumSystem;
    private TextView mTvPersonalEnter;
    private TextView mTvSystemEnter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_center;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        sendMessageNumber();
    }

    private void initViews() {
        // The icon font is applied only to the icon and arrow labels; the count labels keep the
        // default font.
        Typeface icon = IconFontTypeFace.getTypeface();
        mTitle.setText("消息中心");

        mLlPersonalMsg = findViewById(R.id.ll_personal_msg);
        mLlPersonalMsg.setOnClickListener(this);
        mTvIconPersonal = findViewById(R.id.tv_icon_personal);
        mTvIconPersonal.setTypeface(icon);
        mTvNumPersonal = findViewById(R.id.tv_num_personal);
        mTvPersonalEnter = findViewById(R.id.tv_personal_enter);
        mTvPersonalEnter.setTypeface(icon);

        mLlSystemMsg = findViewById(R.id.ll_system_msg);
        mLlSystemMsg.setOnClickListener(this);
        mTvIconSystem = findViewById(R.id.tv_icon_system);
        mTvIconSystem.setTypeface(icon);
        mTvNumSystem = findViewById(R.id.tv_num_system);
        mTvSystemEnter = findViewById(R.id.tv_system_enter);
        mTvSystemEnter.setTypeface(icon);
    }

    private void sendMessageNumber() {
        // Each of the four callbacks calls hideLoading first, so the indicator is removed whether
        // the reply succeeds, fails or the network is down.
        showLoading();
        NetTool.sendMessageCount(new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                hideLoading();
                // The response holds the personal count under "data" and the system count under
                // "data1"; getInt throws JSONException if either is missing or not numeric.
                int personalCount = data.getInt("data");
                int systemCount = data.getInt("data1");
                setData(personalCount, systemCount);
            }

            @Override
            public void tokenInvalid(String mag) {
                hideLoading();
                showNetToastUtil(mag);
                // A rejected token shows the server text and sends the user to log in.
                LoginActivity.startLoginActivity(MessageCenterActivity.this);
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

    private void setData(final int personalCount, final int systemCount) {
        // Posted to the UI thread because the counts arrive in a network callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvNumPersonal.setText(String.valueOf(personalCount));
                mTvNumSystem.setText(String.valueOf(systemCount));
                // The title shows the total; for example, 3 personal and 5 system gives 消息中心（8）.
                mTitle.setText("消息中心（" + (personalCount + systemCount) + "）");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both rows share this listener, registered in initViews, so the view id decides which
        // list kind to open.
        switch (v.getId()) {
            case R.id.ll_personal_msg:
                MessageAllActivity.startMessageAllActivity(this, true);
                break;
            case R.id.ll_system_msg:
                MessageAllActivity.startMessageAllActivity(this, false);
                break;
            default:
                break;
        }
    }

    /**
     * Takes a BaseActivity as the context, so no NEW_TASK flag is needed here, unlike
     * startMessageAllActivity.
     */
    public static void startMessageCenterActivity(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, MessageCenterActivity.class);
        baseActivity.startActivity(intent);
    }
}
