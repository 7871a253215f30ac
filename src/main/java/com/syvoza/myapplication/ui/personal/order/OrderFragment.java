/*
 * Shows one page-type's orders in a pull-to-refresh list that loads more pages as the user
 * scrolls. The page type comes from the fragment arguments and is mapped to a status string for
 * each request. Refresh resets to page 1 and replaces the list; load-more requests mPage and
 * appends. Both network callbacks stop their indicator, parse the "data" array with Gson and post
 * list changes to the UI thread. mPage, mHasMore and mLastPageSize are shared by both paths and
 * decide which page is fetched next and how many rows are appended.
 */
package com.syvoza.myapplication.ui.personal.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvoza.myapplication.R;
import com.syvoza.myapplication.adapter.OrderAdapter;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.model.Order;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseEnterLoadFragment;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.syvoza.myapplication.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends BaseEnterLoadFragment implements OrderAdapter.OnItemClickListener{

    private static final String KEY_PAGE_TYPE = "key_page_type";

    /**
     * Stays -1 when no arguments are present; getOrderStatus sends ORDER_ALL for any value its
     * switch does not match.
     */
    private int mPageType = -1;

    private int mPage = 1;// 页数
    /**
     * Only set by a short page, so that reloading that same page appends just the rows beyond this
     * count.
     */
    private int mLastPageSize;// 上一页的数据大小
    private boolean mHasMore;// 是否还有下一页

    private List<Order> mOrderList = new ArrayList<>();
    private OrderAdapter mOrderAdapter;

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * The page type is stored in the arguments Bundle so that onAttach can read it back, including
     * when the fragment is recreated.
     */
    public static OrderFragment newInstance(int pageType) {

        OrderFragment orderFragment = new OrderFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PAGE_TYPE, pageType);
        orderFragment.setArguments(bundle);

        return orderFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle bundle = getArguments();

        if (bundle != null) {
            mPageType = bundle.getInt(KEY_PAGE_TYPE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    protected void initViews(View view) {
        mSmartRefreshLayout = view.findViewById(R.id.refresh_layout);
        // Load-more is allowed even when the rows don't fill the screen, so a short first page can
        // still be followed by a load-more pull.
        mSmartRefreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing before the request removes stale rows while the new first page is
                // loading.
                clearRecyclerView();
                sendOrderRefresh();
            }
        });
        mSmartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                sendOrderLoadMore();
            }
        });

        mRecyclerView = view.findViewById(R.id.rv_order);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mBaseActivity));
        mOrderAdapter = new OrderAdapter(mBaseActivity, mOrderList);
        mOrderAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mOrderAdapter);
    }

    @Override
    protected void loadData() {
        // Triggers the refresh listener, so the first load takes the same clear-and-fetch path as
        // a manual pull.
        mSmartRefreshLayout.autoRefresh(100);
    }

    private void clearRecyclerView() {
        mOrderList.clear();
        mOrderAdapter.notifyDataSetChanged();
    }

    private void sendOrderRefresh() {
        String status = getOrderStatus();
        // Restarting at page 1 is required because setRecyclerData replaces the whole list with
        // what this request returns.
        mPage = 1;
        NetTool.sendOrder(status, mPage, new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                // The indicator is stopped before parsing, so it also stops if the "data" array is
                // missing and getJSONArray throws.
                mSmartRefreshLayout.finishRefresh();
                JSONArray jsonArray = data.getJSONArray("data");
                Gson gson = new Gson();
                List<Order> orders = gson.fromJson(jsonArray.toString(), new TypeToken<List<Order>>() {
                }.getType());
                setRecyclerData(orders);
            }

            @Override
            public void tokenInvalid(String mag) {
                // 跳转到登陆页面
                mSmartRefreshLayout.finishRefresh();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(mBaseActivity);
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

    private void setRecyclerData(final List<Order> orders) {
        // The list and adapter are changed inside runOnUiThread so the adapter is only notified on
        // the main thread.
        mBaseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int size = orders.size();
                // A full page means another may follow, so the next load-more asks for the
                // following page. With a page size of 10, for example, 10 rows move mPage from 1
                // to 2. 7 rows set mHasMore false and mLastPageSize 7, and mPage stays 1.
                if (size == Constant.ORDER_PAGE_SIZE) {
                    mHasMore = true;
                    mPage += 1;
                } else {
                    mHasMore = false;
                    mLastPageSize = size;
                }

                // The whole list is replaced, because a refresh always starts from page 1.
                mOrderList.clear();
                mOrderList.addAll(orders);
                mOrderAdapter.notifyDataSetChanged();
            }
        });
    }

    private void sendOrderLoadMore() {
        String status = getOrderStatus();
        // mPage is the next page after a full page, but stays on the same page after a short one.
        // That makes load-more request the short page again so it can pick up rows added since.
        NetTool.sendOrder(status, mPage, new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                mSmartRefreshLayout.finishLoadmore();

                JSONArray jsonArray = data.getJSONArray("data");
                Gson gson = new Gson();
                List<Order> orders = gson.fromJson(jsonArray.toString(), new TypeToken<List<Order>>() {
                }.getType());
                setRecyclerInsertData(orders);
            }

            @Override
            public void tokenInvalid(String mag) {
                // 跳转到登陆页面
                mSmartRefreshLayout.finishLoadmore();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(mBaseActivity);
            }

            @Override
            public void error(String mag) {
                mSmartRefreshLayout.finishLoadmore();
                showNetToastUtil(mag);
            }

            @Override
            public void networkUnavailable() {
                mSmartRefreshLayout.finishLoadmore();
            }
        });
    }

    private void setRecyclerInsertData(final List<Order> orders) {
        mBaseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int beforeSize = mOrderList.size();
                int size = orders.size();

                // The normal case: a new page was expected and rows came back, so all of them are
                // appended at the end.
                if (mHasMore && size != 0) {
                    mOrderList.addAll(orders);
                    mOrderAdapter.notifyItemRangeInserted(beforeSize, size);

                    if (size == Constant.ORDER_PAGE_SIZE) {
                        mHasMore = true;
                        mPage += 1;
                    } else {
                        mHasMore = false;
                        mLastPageSize = size;
                    }
                } else if (size > mLastPageSize) {

                    // 同一页重新加载时只追加新增的部分
                    for (int i = mLastPageSize; i < size; i++) {
                        mOrderList.add(orders.get(i));
                    }
                    mLastPageSize = size;
                    mOrderAdapter.notifyItemRangeInserted(beforeSize, mOrderList.size() - beforeSize);

                    // If the reloaded page is now full, the next load-more moves on to the
                    // following page.
                    if (size == Constant.ORDER_PAGE_SIZE) {
                        mHasMore = true;
                        mPage += 1;
                    } else {
                        mHasMore = false;
                        mLastPageSize = size;
                    }
                } else {
                    // Reached when no rows come back or the short page has not grown;
                    // mLastPageSize starts at 0, so an empty reply always lands here.
                    ToastUtils.showShortToast("没有更多了");
                }
            }
        });
    }

    /**
     * Maps mPageType to the order status string the request expects; an unmatched type falls back
     * to ORDER_ALL.
     */
    private String getOrderStatus() {

        String status;

        switch (mPageType) {
            case Constant.PAGE_ALL:
                status = Constant.ORDER_ALL;
                break;
            case Constant.PAGE_TO_PAY:
                status = Constant.ORDER_TO_PAY;
                break;
            case Constant.PAGE_TO_TAKE:
                status = Constant.ORDER_TO_TAKE;
                break;
            case Constant.PAGE_DELIVER:
                status = Constant.ORDER_DELIVER;
                break;
            case Constant.PAGE_RECEIVE:
                status = Constant.ORDER_RECEIVE;
                break;
            default:
                status = Constant.ORDER_ALL;
                break;
        }

        return status;
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes mOrderList, the same list the adapter was built on, so it matches
        // the rows on screen.
        String id = mOrderList.get(position).getId();
        OrderDetailActivity.startOrderDetailActivity(mBaseActivity, id);
    }

    /**
     * Can be called from outside the fragment; it does nothing until initViews has created the
     * refresh layout.
     */
    public void refresh() {

        if (mSmartRefreshLayout != null) {
            mSmartRefreshLayout.autoRefresh();
        }
    }
}
