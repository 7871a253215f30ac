/*
 * Lets the user choose a send or receive address, using the type code from the launching intent,
 * which defaults to TYPE_SEND. An address-list fragment goes into fl_address first. When the user
 * types non-empty text, a search-result fragment is created once and then reused. Cancel either
 * closes the screen or swaps back to the list and clears the input. mIsCommonAndNear records which
 * of the two fragments is visible, and both the text watcher path and the click handler read and
 * update it.
 */
package com.syvoza.myapplication.ui.placeorder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;

public class AddressActivity extends BaseTitleActivity implements View.OnClickListener {
  private EditText mEtAddress;
  private TextView mTvCancel;
  private CommonAndNearFragment mCommonAndNearFragment;
  private SearchResultFragment mSearchResultFragment;
  
  /**
   * True while the address-list fragment is the visible one; it starts true once onCreate adds
   * that fragment.
   */
  private boolean mIsCommonAndNear;
  /**
   * Only a comparison with Constant.TYPE_SEND is made, so any other value gets the receive title,
   * hint and list.
   */
  private int mType;
  
  @Override protected int getLayoutId() {
    return R.layout.activity_address;
  }
  
  @Override protected boolean canBack() {
    return true;
  }
  
  @Override protected void onCreate(Bundle savedInstanceState) {
    // Fragments are not restored: a fresh list fragment is added below, and the restored input
    // opens a fresh search fragment through the watcher.
    super.onCreate(null);
    // initData must come first because initViews and the fragment creation below both read mType.
    initData();
    initViews();
    
    mCommonAndNearFragment = CommonAndNearFragment.newInstance(mType==Constant.TYPE_SEND);
    getSupportFragmentManager().beginTransaction().add(R.id.fl_address,mCommonAndNearFragment).commit();
    mIsCommonAndNear = true;
  }
  
  private void initData() {
    mType = getIntent().getIntExtra(Constant.KEY_INFO_TYPE,Constant.TYPE_SEND);
  }
  
  private void initViews() {
    mEtAddress = findViewById(R.id.et_address);
    mEtAddress.addTextChangedListener(mTextWatcher);
    mTvCancel = findViewById(R.id.tv_cancel);
    mTvCancel.setOnClickListener(this);
  
    if (mType==Constant.TYPE_SEND) {
      mTitle.setText("发货地址");
      mEtAddress.setHint("输入发货地址");
    } else {
      mTitle.setText("收货地址");
      mEtAddress.setHint("输入收货地址");
    }
  }
  
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_cancel:
        // With the list showing, cancel leaves the screen; with search results showing, it returns
        // to the list instead.
        if (mIsCommonAndNear) {
          finish();
        } else {
          getSupportFragmentManager().beginTransaction()
              .show(mCommonAndNearFragment).hide(mSearchResultFragment).commit();
          mIsCommonAndNear = true;
          // Clearing the input fires the watcher with empty text, which it ignores, so the list
          // stays shown.
          mEtAddress.setText("");
        }
        break;
      default:
        break;
    }
  }
  
  public static void startAddressActivity(BaseActivity baseActivity,int type) {
    Intent intent = new Intent(baseActivity,AddressActivity.class);
    intent.putExtra(Constant.KEY_INFO_TYPE,type);
    baseActivity.startActivity(intent);
  }
  
  private TextWatcher mTextWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Deleting the whole query leaves whichever fragment is current in place rather than
      // switching back.
      if (!TextUtils.isEmpty(s)) {
        handleSearchResult(s);
      }
    }
    
    @Override public void afterTextChanged(Editable s) {}
  };
  
  /**
   * There are three cases. The first query creates and adds the search fragment over the list. A
   * later query while the list is shown reuses that fragment with the new keyword and swaps it
   * back in. A query while results are shown only updates the keyword. For example, typing "a"
   * creates the fragment; cancel returns to the list; typing "b" then calls changeKeyword("b") and
   * shows the results again.
   */
  private void handleSearchResult(CharSequence s) {
    if (mSearchResultFragment==null) {
      mSearchResultFragment = SearchResultFragment.newInstance(mType,s.toString());
      getSupportFragmentManager().beginTransaction()
          .add(R.id.fl_address,mSearchResultFragment).hide(mCommonAndNearFragment).commit();
      mIsCommonAndNear = false;
    } else if (mIsCommonAndNear){
      mSearchResultFragment.changeKeyword(s.toString());
      getSupportFragmentManager().beginTransaction()
          .show(mSearchResultFragment).hide(mCommonAndNearFragment).commit();
      mIsCommonAndNear = false;
    } else {
      mSearchResultFragment.changeKeyword(s.toString());
    }
  }
}
