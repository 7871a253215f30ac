/*
 * Lists the income and expense records for one month, without paging. mMonths starts at the
 * current month and can be changed with a year-month picker limited to the span from the user's
 * registration time up to now. Each change calls autoRefresh, whose listener clears the list and
 * requests the records for mMonths. The callback parses the "data" array with Gson and replaces
 * the list on the UI thread.
 */
package com.syvoza.myapplication.ui.personal.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.bigkoo.pickerview.TimePickerView;
import com.syvoza.myapplication.R;
import com.syvoza.myapplication.adapter.RecordAdapter;
import com.syvoza.myapplication.model.Record;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.NetTool;
import com.syvoza.myapplication.net.NetworkCallBack;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.ui.login.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomeExpensesRecordActivity extends BaseTitleActivity implements View.OnClickListener {

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mRvRecord;

    private List<Record> mRecordList;
    private RecordAdapter mRecordAdapter;
    /**
     * "yyyy-MM" from both initMonths and formatDate, so March is sent as "-03".
     */
    private String mMonths;// 日期

    @Override
    protected int getLayoutId() {
        return R.layout.activity_income_expenses_record;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mMonths must be set before the autoRefresh below, because the first request sends it.
        initMonths();

        // initViews installs the refresh listener, so it has to run before autoRefresh.
        initViews();

        mSmartRefreshLayout.autoRefresh();
    }

    private void initMonths() {

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1. For November, 10+1 gives 11, which gets no
        // leading zero.
        int month = calendar.get(Calendar.MONTH) + 1;// [0-11]

        mMonths = year + "-" + (month < 10 ? "0" : "") + month;
    }

    private void initViews() {

        mTitle.setText("收支记录");
        mRightBtn.setText("月份查询");
        mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        mRightBtn.setOnClickListener(this);

        mSmartRefreshLayout = findViewById(R.id.refresh_layout);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The list is cleared before the request, so records from the previously chosen
                // month don't stay on screen while loading.
                clearRecyclerView();
                sendIncomeExpensesRecord();
            }
        });

        mRvRecord = findViewById(R.id.rv_record);
        mRvRecord.setLayoutManager(new LinearLayoutManager(this));

        mRecordList = new ArrayList<>();
        mRecordAdapter = new RecordAdapter(this, mRecordList);
        mRvRecord.setAdapter(mRecordAdapter);
    }

    private void clearRecyclerView() {
        mRecordList.clear();
        mRecordAdapter.notifyDataSetChanged();
    }

    private void sendIncomeExpensesRecord() {
        NetTool.sendIncomeExpensesRecord(mMonths, new NetworkCallBack() {
            @Override
            public void success(JSONObject data) throws JSONException {
                mSmartRefreshLayout.finishRefresh();
                JSONArray array = data.getJSONArray("data");
                Gson gson = new Gson();
                // Gson needs the TypeToken to build a List of Record instead of untyped maps.
                List<Record> recordList = gson.fromJson(array.toString(), new TypeToken<List<Record>>() {}.getType());
                setRecyclerData(recordList);
            }

            @Override
            public void tokenInvalid(String mag) {
                mSmartRefreshLayout.finishRefresh();
                showNetToastUtil(mag);
                LoginActivity.startLoginActivity(IncomeExpensesRecordActivity.this);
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

    private void setRecyclerData(final List<Record> recordList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces all rows, since each request returns the full month.
                mRecordList.clear();
                mRecordList.addAll(recordList);
                mRecordAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.nav_right:
                // 年月份查询
                showDateDialog();
                break;
        }
    }

    private void showDateDialog() {
        // The picker starts at the registration time. If that value cannot be parsed,
        // getRegisterTime returns 0 and the range starts at the epoch.
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(new Date(getRegisterTime()));// 开始时间

        Calendar endTime = Calendar.getInstance();
        // The picker ends at the current time, so future months cannot be chosen.
        endTime.setTime(new Date());// 结束时间

        TimePickerView timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The chosen date becomes "yyyy-MM", and autoRefresh then reloads the list through
                // the refresh listener.
                mMonths = formatDate(date);
                mSmartRefreshLayout.autoRefresh();
            }
        }).setType(new boolean[]{true, true, false, false, false, false})// 只显示年、月
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(true) // 是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDate(endTime)
                .setRangDate(startTime, endTime)  //起始终止年月日设定
                .build();
        timePickerView.show();
    }

    private String formatDate(Date date) {

        // A new formatter is built on each call, using the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * The stored registration value is in seconds and is converted to milliseconds for Date; for
     * example, "120" becomes 120000. A value that will not parse counts as 0.
     */
    private long getRegisterTime() {

        long registerTime;
        try {
            registerTime = Long.parseLong(UserInfo.currentRegistered());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            registerTime = 0;
        }

        return registerTime * 1000L;
    }

    /**
     * 收支记录
     * */
    public static void startIncomeExpensesRecordActivity(BaseActivity baseActivity) {
        // Starts the records screen from any BaseActivity; it takes no extras, and the month
        // always starts at the current one.
        Intent intent = new Intent(baseActivity, IncomeExpensesRecordActivity.class);
        baseActivity.startActivity(intent);
    }
}
