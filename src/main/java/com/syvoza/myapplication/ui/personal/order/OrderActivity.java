/*
 * Shows the user's orders as five tabbed pages in a ViewPager, one OrderFragment per index 0 to 4,
 * with the TabLayout bound to the pager. onCreate reads the starting page from the launching
 * intent before building the views, because initViews uses that index to pick the first visible
 * page. A later intent delivered to the existing instance only refreshes whichever page is
 * showing. Two static starters open the screen with or without a page index.
 */
package com.syvoza.myapplication.ui.personal.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.adapter.OrderPagerAdapter;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *  订单主界面
 */
public class OrderActivity extends BaseTitleActivity {


    private TabLayout mTabLayout;                       // 订单标签
    private ViewPager mViewPager;                       // 订单信息

    private List<OrderFragment> mOrderFragments;        // 订单列表（分状态）

    /**
     * Page index to show first. It stays Constant.PAGE_ALL when the intent carries no
     * Constant.KEY_POSITION extra, and it is read only once, in initData.
     */
    private int mPosition = 0;                  // 跳转具体订单位置

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first so that mPosition is set before initViews selects the page.
        initData();
        initViews();
    }

    /**
     *  初始化数据
     */
    private void initData(){
        Intent intent = getIntent();
        mPosition = intent.getIntExtra(Constant.KEY_POSITION,Constant.PAGE_ALL);
    }


    /**
     *  初始化UI
     */
    private void initViews(){
        mTitle.setText("订单管理");

        mTabLayout = findViewById(R.id.tl_order);
        mViewPager = findViewById(R.id.vp_order);

        mOrderFragments = new ArrayList<>();
        // Index i is passed to newInstance and becomes page i, so a position given to
        // startOrderActivity is meant to fall in 0 to 4.
        for (int i = 0 ; i < 5; i ++){
            OrderFragment fragment = OrderFragment.newInstance(i);
            mOrderFragments.add(fragment);
        }

        OrderPagerAdapter orderPagerAdapter = new OrderPagerAdapter(getSupportFragmentManager(),mOrderFragments);
        mViewPager.setAdapter(orderPagerAdapter);
        // Tabs are created from the adapter's pages, so this must run after setAdapter.
        mTabLayout.setupWithViewPager(mViewPager);

        mViewPager.setCurrentItem(mPosition);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the current page reloads. The new intent's extras are not read, so mPosition and
        // the selected tab stay as they were. This relies on mOrderFragments having been filled in
        // onCreate.
        mOrderFragments.get(mViewPager.getCurrentItem()).refresh();
    }

    /**
     *  启动订单主界面
     */
    public static void startOrderActivity(BaseActivity baseActivity){
        Intent intent = new Intent(baseActivity, OrderActivity.class);
        baseActivity.startActivity(intent);
    }

    /**
     *  指定位置启动订单主界面
     * @param baseActivity  调用的activity
     * @param position      指定哪个页面
     */
    public static void startOrderActivity(BaseActivity baseActivity,int position){
        Intent intent = new Intent(baseActivity, OrderActivity.class);
        intent.putExtra(Constant.KEY_POSITION,position);
        baseActivity.startActivity(intent);
    }
}
