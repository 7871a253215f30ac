/*
 * Lists either personal messages or system notices in a pull-to-refresh list, chosen by a boolean
 * extra: true means personal, and false or absent means system. onCreate reads that flag, builds
 * the views, then triggers a refresh. The refresh listener calls the matching NetTool request, and
 * each callback ends the refresh. On success the "data" array is parsed with Gson and copied into
 * the list the adapter shares. Tapping a row opens MessageDetailActivity with that Message and the
 * same flag.
 */
package com.syvoza.myapplication.ui.personal.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.ImageView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.adapter.MessageAdapter;
import com.syvoza.myapplication.model.Message;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.view.RecyclerViewEmptySupport;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAllActivity extends BaseTitleActivity
        implements MessageAdapter.OnItemClickListener {

    /**
     * Extra key for the message kind; startMessageAllActivity writes it and initData reads it.
     */
    private static final String KEY_MESSAGE_TYPE = "key_message_type";
    private RecyclerViewEmptySupport mRecyclerView;
    private MessageAdapter mMessageAdapter;
    private List<Message> mMessageList;
    /**
     * True for personal messages, false for system notices; set once in initData and reused by the
     * title, the refresh choice and the detail screen.
     */
    private boolean mType;
    private SmartRefreshLayout mSmartRefreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_all;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first because initViews reads mType to pick the title. autoRefresh
        // must follow initViews, which assigns mSmartRefreshLayout, so the first load comes from
        // the refresh listener rather than a direct request.
        initData();
        initViews();
        mSmartRefreshLayout.autoRefresh();
    }

    private void initData() {
        mType = getIntent().getBooleanExtra(KEY_MESSAGE_TYPE, false);
    }

    private void initViews() {
        if (mType) {
            mTitle.setText("个人消息");
        } else {
            mTitle.setText("系统通告");
        }
        mSmartRefreshLayout = findViewById(R.id.refresh_layout);
        // Every pull, including the automatic one from onCreate, re-fetches the whole list for the
        // current kind.
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (mType) {
                    sendPersonalMsg();
                } else {
                    sendSystemMsg();
                }
            }
        });
        mRecyclerView = findViewById(R.id.rv_message);
        ImageView iv_empty = findViewById(R.id.iv_empty);
        mRecyclerView.setEmptyView(iv_empty);
        showEmptyImage(mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this exact list instance, so later loads must change its contents
        // instead of assigning a new list to the field.
        mMessageList = new ArrayList<>();
        mMessageAdapter = new MessageAdapter(this, mMessageList);
        mMessageAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mMessageAdapter);
    }

    private void sendPersonalMsg() {
        NetTool.sendPersonalMessage(new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                // The refresh is finished before parsing, so the spinner stops even if
                // getJSONArray throws because the response has no "data" array.
                mSmartRefreshLayout.finishRefresh();
                Gson gson = new Gson();
                JSONArray array = data.getJSONArray("data");
                // The anonymous TypeToken carries the generic type List<Message>, so Gson builds
                // Message objects rather than generic maps; a two-element array yields a two-item
                // list.
                List<Message> messageList = gson.fromJson(array.toString(), new
                        TypeToken<List<Message>>() {
                        }.getType());
                setRecyclerData(messageList);
            }

            @Override
            public void tokenInvalid(String mag) {
                mSmartRefreshLayout.finishRefresh();
                showNetToastUtil(mag);
                // An expired session shows the server text, then opens the login screen.
                LoginActivity.startLoginActivity(MessageAllActivity.this);
            }

            @Override
            public void error(String mag) {
                mSmartRefreshLayout.finishRefresh();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable() {
                mSmartRefreshLayout.finishRefresh();
            }
        });
    }

    private void sendSystemMsg() {
        // Handled the same way as sendPersonalMsg; only the request differs.
        NetTool.sendSystemMessage(new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                mSmartRefreshLayout.finishRefresh();
                Gson gson = new Gson();
                JSONArray array = data.getJSONArray("data");
                List<Message> messageList = gson.fromJson(array.toString(), new
                        TypeToken<List<Message>>() {
                        }.getType());
                setRecyclerData(messageList);
            }

            @Override
            public void tokenInvalid(String mag) {
                mSmartRefreshLayout.finishRefresh();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(MessageAllActivity.this);
            }

            @Override
            public void error(String mag) {
                mSmartRefreshLayout.finishRefresh();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable() {
                mSmartRefreshLayout.finishRefresh();
            }
        });
    }

    private void setRecyclerData(final List<Message> messageList) {
        // Posting to the UI thread lets the network callbacks call this from whatever thread they
        // run on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clear then addAll replaces the contents in place. An empty response therefore
                // empties the list and lets the empty-view image show.
                mMessageList.clear();
                mMessageList.addAll(messageList);
                mMessageAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // position indexes the same list the adapter displays, so it matches the tapped row.
        Message message = mMessageList.get(position);
        MessageDetailActivity.startMessageDetailActivity(this, message, mType);
    }

    public static void startMessageAllActivity(Context context, boolean type) {
        Intent intent = new Intent(context, MessageAllActivity.class);
        intent.putExtra(KEY_MESSAGE_TYPE, type);
        // NEW_TASK lets callers pass a non-Activity Context. NO_USER_ACTION keeps the calling
        // activity from receiving onUserLeaveHint for this launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }
}
