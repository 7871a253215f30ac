/*
 * Lists the people the user has invited in a pull-to-refresh list. onCreate wires the views, then
 * autoRefresh fires the refresh listener, which is what calls sendInviteRecord. Its success
 * callback parses the reply array into Invite objects and swaps them into mList on the UI thread;
 * mList is the same list instance the adapter displays, so notifyDataSetChanged is enough to
 * redraw. Every callback path ends the refresh animation.
 */
package com.syvoza.myapplication.ui.personal.invite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.adapter.InviteAdapter;
import com.syvoza.myapplication.model.Invite;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteRecordActivity extends BaseTitleActivity {

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * Handed to the adapter once and never reassigned; only cleared and refilled, so the adapter
     * always sees current data.
     */
    private List<Invite> mList;
    private InviteAdapter mInviteAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_record;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        // Must come after initViews, since the refresh listener it triggers is set there; it is
        // the first load of the list.
        mSmartRefreshLayout.autoRefresh();
    }

    private void initViews() {
        mTitle.setText("邀请记录");

        mSmartRefreshLayout = findViewById(R.id.refresh_layout);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                sendInviteRecord();
            }
        });

        mRecyclerView = findViewById(R.id.rv_invite);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mList = new ArrayList<>();
        mInviteAdapter = new InviteAdapter(this, mList);
        mRecyclerView.setAdapter(mInviteAdapter);
    }

    // 请求邀请记录列表
    private void sendInviteRecord() {
        NetTool.sendInviteRecord(new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                // Called on every callback path so the spinner stops whatever the outcome.
                mSmartRefreshLayout.finishRefresh();

                // Records are collected into a new list and swapped in at the end, so a
                // JSONException partway through leaves the shown list unchanged.
                List<Invite> inviteList = new ArrayList<>();
                JSONArray array = data.getJSONArray("data");
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject inviteObject = array.getJSONObject(i);
                    long createDate = inviteObject.getLong("createDate");
                    int invite_type = inviteObject.getInt("invite_type");
                    JSONObject riderUser = inviteObject.getJSONObject("riderUser");
                    String headImageUrl = riderUser.getString("headimgurl");
                    String name = riderUser.getString("realname");
                    // An empty real name falls back to a role label: invite_type 2 gets the rider
                    // label, any other value the merchant label.
                    if (TextUtils.isEmpty(name)) {
                        if (invite_type == 2) {
                            name = "骑手";
                        } else {
                            name = "商家";
                        }
                    }
                    String money;
                    // 按用户类型（invite_type）提取对应的金额
                    if (invite_type == 2) {
                        JSONObject withdrawalOrder = inviteObject.getJSONObject("withdrawalOrder");
                        money = withdrawalOrder.getString("money");
                    } else {
                        JSONObject Clientrecord = inviteObject.getJSONObject("Clientrecord");
                        money = Clientrecord.getString("money");
                    }

                    Invite invite = new Invite(headImageUrl, name, createDate, money);
                    inviteList.add(invite);
                }
                setRecyclerData(inviteList);
            }

            @Override
            public void tokenInvalid(String mag) {
                mSmartRefreshLayout.finishRefresh();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(InviteRecordActivity.this);
            }

            @Override
            public void error(String mag) {
                mSmartRefreshLayout.finishRefresh();
                showNetToastUtil(mag);
                // On a server error the list is emptied rather than left showing old records.
                setRecyclerData(new ArrayList<Invite>());
            }

            @Override
            public void networkUnavailable() {
                // With no network the previous list stays as it was.
                mSmartRefreshLayout.finishRefresh();
            }
        });
    }

    private void setRecyclerData(final List<Invite> inviteList) {
        // Runs on the UI thread because the adapter must be notified there; clear, addAll, then
        // notify keeps the list and adapter in step.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mList.clear();
                mList.addAll(inviteList);
                mInviteAdapter.notifyDataSetChanged();
            }
        });
    }

    /***
     * 启动InviteRecordActivity
     * @param baseActivity 启动 所需传入的Activity
     */
    public static void startInviteRecordActivity(BaseActivity baseActivity) {
        // No extras are needed; the records are fetched when the screen opens.
        Intent intent = new Intent(baseActivity, InviteRecordActivity.class);
        baseActivity.startActivity(intent);
    }

}
