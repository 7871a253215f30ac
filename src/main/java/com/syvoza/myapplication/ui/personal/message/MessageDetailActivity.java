/*
 * Shows one message's title, creation date and content, under a screen title chosen by the same
 * personal/system flag as the list. onCreate reads the Message parcelable and the flag from the
 * intent before building the views, because initViews uses both.
 */
package com.syvoza.myapplication.ui.personal.message;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.model.Message;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;

public class MessageDetailActivity extends BaseTitleActivity {

    /**
     * Extras written by startMessageDetailActivity. The intent must carry a Message under
     * KEY_MESSAGE, because initViews dereferences it without a check.
     */
    private static final String KEY_MESSAGE = "key_message";
    private static final String KEY_MESSAGE_TYPE = "key_message_type";
    private TextView mTvTitle;
    private TextView mTvTime;
    private TextView mTvContent;
    private Message mMessage;
    private boolean mType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_detail;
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
        Intent intent = getIntent();
        mMessage = intent.getParcelableExtra(KEY_MESSAGE);
        // A missing flag reads as false, which selects the system-notice title.
        mType = intent.getBooleanExtra(KEY_MESSAGE_TYPE, false);
    }

    private void initViews() {
        if (mType) {
            mTitle.setText("个人消息");
        } else {
            mTitle.setText("系统通告");
        }
        mTvTitle = findViewById(R.id.tv_message_title);
        mTvTime = findViewById(R.id.tv_message_time);
        mTvContent = findViewById(R.id.tv_message_content);

        // The text comes straight from the Message fields; the creation date is shown as given,
        // with no formatting.
        mTvTitle.setText(mMessage.getTitle());
        mTvTime.setText(mMessage.getCreateDate());
        mTvContent.setText(mMessage.getContent());
    }

    public static void startMessageDetailActivity(BaseActivity baseActivity, Message message,
                                                  boolean type) {
        Intent intent = new Intent(baseActivity, MessageDetailActivity.class);
        intent.putExtra(KEY_MESSAGE, message);
        intent.putExtra(KEY_MESSAGE_TYPE, type);
        baseActivity.startActivity(intent);
    }
}
