/*
 * Shows address lists as tabs. The send-page flag is read from the arguments when the fragment
 * attaches and decides which pages go into the ViewPager. A send page gets a nearby list and a
 * common-send list; otherwise there is a single common-receive list. The pages and the flag go to
 * CommonAndNearAdapter, and the TabLayout is linked to the pager. The map button opens
 * MapAddressActivity with the matching type code.
 */
package com.syvoza.myapplication.ui.placeorder;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.adapter.CommonAndNearAdapter;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.ui.base.BaseEnterLoadFragment;
import com.syvoza.myapplication.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CommonAndNearFragment extends BaseFragment implements View.OnClickListener {
  private TextView mTvMap;
  private TabLayout mTabLayout;
  private ViewPager mViewPager;
  
  private boolean mIsSendPage;
  /**
   * Argument key that newInstance writes and onAttach reads.
   */
  private final static String IS_SEND_PAGE = "is_send_page";
  
  public static CommonAndNearFragment newInstance(boolean isSendPage) {
    CommonAndNearFragment fragment = new CommonAndNearFragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean(IS_SEND_PAGE,isSendPage);
    fragment.setArguments(bundle);
    return fragment;
  }
  
  /**
   * Attaching happens before the fragment's view exists, so the flag is already set when initViews
   * builds the pages.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    Bundle bundle = getArguments();
    // Without arguments mIsSendPage stays false, which gives the single receive page.
    if (bundle!=null) {
      mIsSendPage = bundle.getBoolean(IS_SEND_PAGE);
    }
  }
  
  @Override protected int getLayoutId() {
    return R.layout.fragment_common_and_near;
  }
  
  @Override protected void initViews(View view) {
    mTabLayout = view.findViewById(R.id.tl_address);
    mViewPager = view.findViewById(R.id.vp_address);
    mTvMap = view.findViewById(R.id.tv_map);
    mTvMap.setOnClickListener(this);
    
    // Order matters for the tabs: on a send page the nearby list is first and the common list
    // second.
    List<BaseEnterLoadFragment> fragments = new ArrayList<>();
    if (mIsSendPage) {
      fragments.add(NearAddressFragment.newInstance());
      fragments.add(CommonSendAddressFragment.newInstance());
    } else {
      fragments.add(CommonReceiveAddressFragment.newInstance());
    }
    
    // The child fragment manager is used because the pages live inside this fragment rather than
    // directly in the activity.
    CommonAndNearAdapter commonAndNearAdapter = new CommonAndNearAdapter(getChildFragmentManager(),fragments,mIsSendPage);
    mViewPager.setAdapter(commonAndNearAdapter);
    mTabLayout.setupWithViewPager(mViewPager);
  }
  
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_map:
        // Maps the flag back to the type codes AddressActivity uses.
        int type = mIsSendPage?Constant.TYPE_SEND:Constant.TYPE_RECEIVE;
        MapAddressActivity.startMapAddressActivity(mBaseActivity,type);
        break;
      default:
        break;
    }
  }
}
