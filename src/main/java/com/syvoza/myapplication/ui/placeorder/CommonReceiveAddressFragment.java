/*
 * Shows the user's historical receive addresses in a RecyclerView. initViews builds the views and
 * the adapter around one list. loadData shows the progress bar, empties that list and asks NetTool
 * for the addresses. On success the "data" array is parsed with Gson and appended, then the
 * adapter is refreshed and either the rows or the empty text appears. The error, token-invalid and
 * no-network callbacks all end on the empty text, and an invalid token also opens login. Tapping a
 * row passes that address to PerfectInfoActivity.
 */
package com.syvoza.myapplication.ui.placeorder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.adapter.CommonReceiveAddressAdapter;
import com.syvoza.myapplication.model.CommonReceiveAddress;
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

public class CommonReceiveAddressFragment extends BaseEnterLoadFragment implements CommonReceiveAddressAdapter.OnItemClickListener {
  private RecyclerView mRecyclerView;
  private TextView mTvEmpty;
  private ProgressBar mProgressBar;
  
  private CommonReceiveAddressAdapter mCommonReceiveAddressAdapter;
  
  /**
   * The list is handed to the adapter in initViews and afterwards only changed in place by clear
   * and addAll, never reassigned.
   */
  private List<CommonReceiveAddress> mCommonReceiveAddressList;
  
  public static CommonReceiveAddressFragment newInstance() {
    return new CommonReceiveAddressFragment();
  }
  
  @Override protected int getLayoutId() {
    return R.layout.fragment_common_address;
  }
  
  @Override protected void initViews(View view) {
    mRecyclerView = view.findViewById(R.id.rv_common_address);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(mBaseActivity));
    mCommonReceiveAddressList = new ArrayList<>();
    mCommonReceiveAddressAdapter = new CommonReceiveAddressAdapter(mBaseActivity,mCommonReceiveAddressList);
    mCommonReceiveAddressAdapter.setOnItemClickListener(this);
    mRecyclerView.setAdapter(mCommonReceiveAddressAdapter);
  
    mProgressBar = view.findViewById(R.id.pb);
    mTvEmpty = view.findViewById(R.id.tv_empty);
  }
  
  @Override protected void loadData() {
    showPb();
    // Clearing and notifying before the request removes old rows while the progress bar shows, so
    // repeated loads do not stack duplicates.
    mCommonReceiveAddressList.clear();
    mCommonReceiveAddressAdapter.notifyDataSetChanged();
    NetTool.sendReceiptListOfHistoricalAddress(new NetworkCallBack() {
      @Override public void success(JSONObject data) throws JSONException {
        // getJSONArray throws JSONException when "data" is missing or not an array; it leaves
        // success through its throws clause before the list is touched.
        JSONArray array = data.getJSONArray("data");
        Gson gson = new Gson();
        List<CommonReceiveAddress> commonReceiveAddressList = gson.fromJson(array.toString(),new TypeToken<List<CommonReceiveAddress>>() {}.getType());
        // An empty array adds nothing, so the UI step below shows the empty text.
        mCommonReceiveAddressList.addAll(commonReceiveAddressList);
        // runOnUiThread runs the view updates at once when already on the main thread and posts
        // them otherwise.
        mBaseActivity.runOnUiThread(new Runnable() {
          @Override public void run() {
            mCommonReceiveAddressAdapter.notifyDataSetChanged();
            if (mCommonReceiveAddressList.isEmpty()) {
              showEmpty();
            } else {
              showRv();
            }
          }
        });
      }
  
      // A toast shows the message, the empty state is posted, and then the login screen is
      // started.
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
  
      // Unlike the other failure paths, no toast is shown here.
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
   * position indexes the same list the adapter displays, so it matches the tapped row.
   */
  @Override public void onItemClick(int position) {
    CommonReceiveAddress receiveAddress = mCommonReceiveAddressList.get(position);
    PerfectInfoActivity.startPerfectInfoActivity(mBaseActivity,receiveAddress);
  }
  
  /**
   * showRv, showPb and showEmpty each make exactly one of the progress bar, list and empty text
   * visible.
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
