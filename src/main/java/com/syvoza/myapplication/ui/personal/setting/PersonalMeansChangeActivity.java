/*
 * Edits one text field of the profile: nickname, real name or ID card. The field is picked by an
 * int type read from the launching Intent, and nickname is used when the extra is absent. The
 * field is prefilled from UserInfo, checked when the change button is tapped, and sent to the
 * server. On success the returned profile is saved to UserInfo, then the screen finishes with
 * RESULT_OK so the caller can re-read the new value from UserInfo.
 */
package com.syvoza.myapplication.ui.personal.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMeansChangeActivity extends BaseTitleActivity implements View.OnClickListener
{
    private TextView mTvChange;
    private EditText mEtData;
    /**
     * One of the three field type constants. Any other value leaves the title and input
     * unconfigured, and handleClick then does nothing.
     */
    private int mType;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_personal_means_change;
    }

    @Override
    protected boolean canBack()
    {
        return true;
    }

    /**
     * initData must run first, because initViews switches on mType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    private void initData()
    {
        mType = getIntent().getIntExtra(Constant.KEY_DATA_TYPE, Constant.TYPE_NICK_NAME);
    }

    private void initViews()
    {
        mEtData = findViewById(R.id.et_data);
        mTvChange = findViewById(R.id.tv_change);
        mTvChange.setOnClickListener(this);
        switch (mType)
        {
            case Constant.TYPE_NICK_NAME:
                mTitle.setText("昵称");
                mEtData.setHint(R.string.personal_means_change_input_nick_name);
                mEtData.setInputType(InputType.TYPE_CLASS_TEXT);
                mEtData.setText(UserInfo.currentNickName());
                // Puts the cursor after the prefilled text by selecting at its length.
                mEtData.setSelection(UserInfo.currentNickName().length());
                break;
            case Constant.TYPE_REAL_NAME:
                mTitle.setText("真实姓名");
                mEtData.setInputType(InputType.TYPE_CLASS_TEXT);
                mEtData.setHint(R.string.personal_means_change_input_real_name);
                mEtData.setText(UserInfo.currentRealName());
                mEtData.setSelection(UserInfo.currentRealName().length());
                break;
            case Constant.TYPE_ID_CARD:
                mTitle.setText("身份证");
                // Text input, so that an ID number ending in the check character X can be typed.
                mEtData.setInputType(InputType.TYPE_CLASS_TEXT);
                mEtData.setHint(R.string.personal_means_change_input_id_card);
                mEtData.setText(UserInfo.currentIdCard());
                mEtData.setSelection(UserInfo.currentIdCard().length());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_change:
                handleClick();
                break;
            default:
                break;
        }
    }

    /**
     * Validates the typed text for the current field. Empty input shows that field's hint as a
     * toast and sends nothing.
     */
    private void handleClick()
    {
        String data = mEtData.getText().toString();
        if (mType == Constant.TYPE_NICK_NAME)
        {
            if (TextUtils.isEmpty(data))
                ToastUtils.showShortToast(R.string.personal_means_change_input_nick_name);
            else
                sendChangeNickName(data);
        }
        else if (mType == Constant.TYPE_REAL_NAME)
        {
            if (TextUtils.isEmpty(data))
                ToastUtils.showShortToast(R.string.personal_means_change_input_real_name);
            else
                sendChangeRealName(data);
        }
        else if (mType == Constant.TYPE_ID_CARD)
        {
            if (TextUtils.isEmpty(data))
                ToastUtils.showShortToast(R.string.personal_means_change_input_id_card);
            else if (data.length() != 18)
                ToastUtils.showShortToast(R.string.personal_means_change_input_error);
            else
                sendChangeIdCard(data);
        }
    }

    /**
     * The three senders differ only in which NetTool call they make; each shows loading and hides
     * it in every callback.
     */
    private void sendChangeNickName(String nickName)
    {
        showLoading();
        NetTool.sendChangeNickName(nickName, new NetworkCallBack()
        {
            @Override
            public void success(JSONObject data) throws JSONException
            {
                hideLoading();
                String userInfo = data.getJSONObject("data").toString();
                String mag = data.getString("mag");
                showNetToastUtil(mag);
                // The profile is saved before setResult, so the caller's onActivityResult reads
                // the new value from UserInfo.
                UserInfo.saveUserInfo(userInfo);
                setResult();
            }

            @Override
            public void tokenInvalid(String mag)
            {
                hideLoading();
                showNetToastUtil(mag);
                // An invalid token opens login without finishing this screen or setting a result.
                LoginActivity.startLoginActivity(PersonalMeansChangeActivity.this);
            }

            @Override
            public void error(String mag)
            {
                hideLoading();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable()
            {
                hideLoading();
            }
        });
    }

    private void sendChangeRealName(String realName)
    {
        showLoading();
        NetTool.sendChangeRealName(realName, new NetworkCallBack()
        {
            @Override
            public void success(JSONObject data) throws JSONException
            {
                hideLoading();
                String userInfo = data.getJSONObject("data").toString();
                String mag = data.getString("mag");
                showNetToastUtil(mag);
                UserInfo.saveUserInfo(userInfo);
                setResult();
            }

            @Override
            public void tokenInvalid(String mag)
            {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(PersonalMeansChangeActivity.this);
            }

            @Override
            public void error(String mag)
            {
                hideLoading();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable()
            {
                hideLoading();
            }
        });
    }

    private void sendChangeIdCard(String idCard)
    {
        showLoading();
        NetTool.sendChangeIdCard(idCard, new NetworkCallBack()
        {
            @Override
            public void success(JSONObject data) throws JSONException
            {
                hideLoading();
                String userInfo = data.getJSONObject("data").toString();
                String mag = data.getString("mag");
                showNetToastUtil(mag);
                UserInfo.saveUserInfo(userInfo);
                setResult();
            }

            @Override
            public void tokenInvalid(String mag)
            {
                hideLoading();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(PersonalMeansChangeActivity.this);
            }

            @Override
            public void error(String mag)
            {
                hideLoading();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable()
            {
                hideLoading();
            }
        });
    }

    /**
     * A private no-argument overload: it reports RESULT_OK, which the caller needs before it
     * refreshes, then closes the screen.
     */
    private void setResult()
    {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Passes the type both as the Intent extra read by initData and as the request code that the
     * caller's onActivityResult switches on.
     */
    public static void startPersonalMeansChangeActivity(BaseActivity baseActivity, int type)
    {
        Intent intent = new Intent(baseActivity, PersonalMeansChangeActivity.class);
        intent.putExtra(Constant.KEY_DATA_TYPE, type);
        baseActivity.startActivityForResult(intent, type);
    }
}
