/*
 * Shows the user's historical send addresses and mirrors the receive-address fragment step for
 * step with the send types. initViews creates one list and gives it to CommonSendAddressAdapter.
 * loadData resets that list, requests the delivery history from NetTool and, on success, appends
 * the Gson-parsed "data" array. It then refreshes the adapter and shows rows or the empty text.
 * Every failure callback ends on the empty text, and an invalid token also opens the login screen.
 * Picking a row opens PerfectInfoActivity with that address.
 */
package com.syvoza.myapplication.ui.placeorder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.adapter.CommonSendAddressAdapter;
import com.syvoza.myapplication.model.CommonSendAddress;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseEnterLoadFragment;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonSendAddressFragment extends BaseEnterLoadFragment implements CommonSendAddressAdapter.OnItemClickListener {
  private RecyclerView mRecyclerView;
  private TextView mTvEmpty;
  private ProgressBar mProgressBar;
  
  private CommonSendAddressAdapter mCommonSendAddressAdapter;
  
  /**
   * Passed to the adapter in initViews and afterwards mutated in place only, so
   * notifyDataSetChanged is enough to refresh the rows.
   */
  private List<CommonSendAddress> mCommonSendAddressList;
  
  public static CommonSendAddressFragment newInstance() {
    return new CommonSendAddressFragment();
  }
  
  @Override protected int getLayoutId() {
    return R.layout.fragment_common_address;
  }
  
  @Override protected void initViews(View view) {
    mRecyclerView = view.findViewById(R.id.rv_common_address);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(mBaseActivity));
    mCommonSendAddressList = new ArrayList<>();
    mCommonSendAddressAdapter = new CommonSendAddressAdapter(mBaseActivity,mCommonSendAddressList);
    mCommonSendAddressAdapter.setOnItemClickListener(this);
    mRecyclerView.setAdapter(mCommonSendAddressAdapter);
  
    mProgressBar = view.findViewById(R.id.pb);
    mTvEmpty = view.findViewById(R.id.tv_empty);
  }
  
  @Override protected void loadData() {
    showPb();
    // Emptying before the request means a reload shows the progress bar over no stale rows and
    // never appends a second copy of the history.
    mCommonSendAddressList.clear();
    mCommonSendAddressAdapter.notifyDataSetChanged();
    NetTool.sendDeliverListOfHistoricalAddress(new NetworkCallBack() {
      @Override public void success(JSONObject data) throws JSONException {
        // A response without a "data" array makes getJSONArray throw JSONException, which leaves
        // success before anything is added.
        JSONArray array = data.getJSONArray("data");
        Gson gson = new Gson();
        List<CommonSendAddress> commonSendAddressList = gson.fromJson(array.toString(),new TypeToken<List<CommonSendAddress>>() {}.getType());
        // If the server returns an empty array nothing is appended, and the UI step below shows
        // the empty text.
        mCommonSendAddressList.addAll(commonSendAddressList);
        mBaseActivity.runOnUiThread(new Runnable() {
          @Override public void run() {
            mCommonSendAddressAdapter.notifyDataSetChanged();
            if (mCommonSendAddressList.isEmpty()) {
              showEmpty();
            } else {
              showRv();
            }
          }
        });
      }
      
      // Shows the message, posts the empty state, then starts the login screen.
      @Override public void tokenInvalid(String mag) {
        showNetToastUtil(mag);
        mBaseActivity.runOnUiThread(new Runnable() {
          @Override public void run() {
            showEmpty();
          }
        });
        LoginActivity.startLoginActivity(mBaseActivity);
      }
      
      @Override public void error(String mag) {
        showNetToastUtil(mag);
        mBaseActivity.runOnUiThread(new Runnable() {
          @Override public void run() {
            showEmpty();
          }
        });
      }
      
      // No message is shown here, only the empty text.
      @Override public void networkUnavailable() {
        mBaseActivity.runOnUiThread(new Runnable() {
          @Override public void run() {
            showEmpty();
          }
        });
      }
    });
  }
  
  /**
   * The position comes from the adapter built on this same list, so it selects the tapped address.
   */
  @Override public void onItemClick(int position) {
    CommonSendAddress sendAddress = mCommonSendAddressList.get(position);
    PerfectInfoActivity.startPerfectInfoActivity(mBaseActivity,sendAddress);
  }
  
  /**
   * The three show methods each leave exactly one of progress bar, list or empty text visible.
   */
  private void showRv() {
    mProgressBar.setVisibility(View.GONE);
    mRecyclerView.setVisibility(View.VISIBLE);
    mTvEmpty.setVisibility(View.GONE);
  }
  
  private void showPb() {
    mProgressBar.setVisibility(View.VISIBLE);
    mRecyclerView.setVisibility(View.GONE);
    mTvEmpty.setVisibility(View.GONE);
  }
  
  private void showEmpty() {
    mProgressBar.setVisibility(View.GONE);
    mRecyclerView.setVisibility(View.GONE);
    mTvEmpty.setVisibility(View.VISIBLE);
  }
}
