/*
 * Shows a searchable city list with a letter index bar and the device's located city, and lets the
 * user pick a city in one of two modes chosen by the Constant.KEY_FROM extra. The full list is
 * fetched once into allCities, and filterCities copies the matching entries into displayedCities.
 * That displayedCities instance is what the adapter, the item decoration and the index bar are
 * given, so it is only cleared and refilled, never replaced. Location runs only after the runtime
 * permissions are granted, and it fills the fields used by the location row. In FROM_PLACE_ORDER
 * mode a choice goes back to the caller as a result intent; in FROM_SPLASH mode an open city is
 * confirmed in a dialog and then sent to the server by loginAndEnter, which opens MainActivity.
 */
package com.syvoza.myapplication.ui.placeorder;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.syvoza.myapplication.R;
import com.syvoza.myapplication.adapter.CityListAdapter;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.model.City;
import com.syvoza.myapplication.model.UserInfo;
import com.syvoza.myapplication.net.Api;
import com.syvoza.myapplication.net.ApiKeys;
import com.syvoza.myapplication.net.callback.DataCallback;
import com.syvoza.myapplication.net.callback.ErrorCallback;
import com.syvoza.myapplication.net.callback.JsonCallback;
import com.syvoza.myapplication.ui.MainActivity;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.view.CityItemDecoration;
import com.syvoza.myapplication.view.IndexBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CityListActivity extends BaseTitleActivity implements View.OnClickListener, CityListAdapter.OnItemClickListener, IndexBar.OnIndexPressedListener {
    /**
     * Values for the Constant.KEY_FROM extra. FROM_SPLASH, set by start, logs in on selection;
     * FROM_PLACE_ORDER, set by startForResult, returns the choice through setResult.
     */
    public static final int FROM_SPLASH = 273;
    public static final int FROM_PLACE_ORDER = 274;
    private TextView locationText;
    private EditText searchInput;
    private AMapLocationClient locationClient;
    /**
     * Full result of the city request; filterCities always rebuilds the shown list from it, so it
     * is never filtered itself.
     */
    private List<City> allCities;
    private List<City> displayedCities; // 当前展示的城市列表

    private RecyclerView recyclerView;
    private CityListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private IndexBar indexBar;
    private TextView tipText;
    private RelativeLayout cityListLayout;
    private TextView emptyText;
    /**
     * Filled only by a successful location fix; cityCode stays null until then, which keeps the
     * location row inert in onClick.
     */
    private String cityName, cityCode, latitude, longitude;
    private int from;
    /**
     * Filters on every keystroke through onTextChanged; the other two callbacks are empty.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filterCities(s.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initViews creates the lists, adapter and index bar that the asynchronous
        // loadCities callbacks write to, so it must run before loadCities.
        readIntentExtras();
        initViews();
        loadCities();
        requestLocationPermission();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // A missing extra falls back to FROM_SPLASH, so launching without it behaves like start().
        from = intent.getIntExtra(Constant.KEY_FROM, FROM_SPLASH);
    }

    private void initViews() {
        //titlebar
        mTitle.setText("选择城市");
        // The back arrow goes through onClick, which applies the same mode-dependent exit as
        // onBackPressed.
        mLeftBtn.setOnClickListener(this);

        //EditText
        allCities = new ArrayList<>();
        searchInput = findViewById(R.id.et_search);
        searchInput.addTextChangedListener(searchWatcher);

        //TextView
        locationText = findViewById(R.id.tv_location);
        locationText.setOnClickListener(this);

        //RecyclerView
        recyclerView = findViewById(R.id.rv);
        displayedCities = new ArrayList<>();
        // The same displayedCities instance is handed to the adapter, the item decoration and
        // later the index bar; the activity keeps this one instance and only clears and refills it
        // before notifying.
        adapter = new CityListAdapter(this, displayedCities);
        adapter.setOnItemClickListener(this);
        recyclerView.addItemDecoration(new CityItemDecoration(displayedCities));
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        //IndexBar
        indexBar = findViewById(R.id.index_bar);
        indexBar.setOnIndexPressedListener(this);

        tipText = findViewById(R.id.tv_tip);
        cityListLayout = findViewById(R.id.rl_city_list);
        emptyText = findViewById(R.id.tv_empty);
    }

    private void loadCities() {
        // bind(this) ties the request to this activity; on failure the index bar is hidden and the
        // list stays empty.
        Api.getCityList()
                .bind(this)
                .errorCallback(new ErrorCallback() {
                    @Override
                    public void onError() {
                        indexBar.setVisibility(View.INVISIBLE);
                    }
                })
                .dataCallback(new DataCallback<List<City>>() {
                    @Override
                    public void onSuccess(List<City> cities, String msg) {
                        // Both lists are refilled in place from the response, so the full list and
                        // the shown list are equal until the user types.
                        allCities.clear();
                        allCities.addAll(cities);
                        displayedCities.clear();
                        displayedCities.addAll(cities);
                        adapter.notifyDataSetChanged();
                        // The index bar rebuilds its letters from the shown cities, so it offers
                        // only letters that have a city.
                        indexBar.setCityList(displayedCities);
                        indexBar.setVisibility(View.VISIBLE);
                    }
                })
                .build()
                .execute();
    }

    private void requestLocationPermission() {
        // Location starts only if the permissions are granted; a denial leaves the row showing
        // failure and cityCode unset.
        requestRuntimePermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new BaseActivity.PermissionListener() {
                    @Override
                    public void onGranted() {
                        locationText.setText("正在定位中......");
                        startLocation();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        locationText.setText("定位失败");
                    }
                });
    }

    private void startLocation() {
        // A previous client is stopped and released before a new one is made, so repeated calls
        // never leave two clients reporting to this screen.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationListener locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    int errorCode = aMapLocation.getErrorCode();
                    // An error code of 0 is the only success case; any other code, or a null
                    // location, falls through to the failure text below.
                    if (errorCode == 0) {
                        cityCode = aMapLocation.getCityCode();
                        cityName = aMapLocation.getCity();
                        // Coordinates are kept as strings so the location branch of onClick can
                        // put them into the result intent unchanged.
                        latitude = String.valueOf(aMapLocation.getLatitude());
                        longitude = String.valueOf(aMapLocation.getLongitude());
                        locationText.setText("当前定位：" + cityName);
                        return;
                    }
                }
                locationText.setText("定位失败");
            }
        };
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    @Override
    public void onItemClick(int position) {
        final City city = displayedCities.get(position);
        String status = city.getStatus();
        if (from == FROM_PLACE_ORDER) {
            // In this mode a status of "0" only adds a toast; the result intent is still built and
            // the screen still closes.
            if ("0".equals(status)) {
                ToastUtils.showShortToast("当前城市未开通服务");
            }
            Intent intent = new Intent();
            // The extra names are plain string literals, shared with the location branch of
            // onClick, so any reader of this result must use the same keys.
            intent.putExtra("key_city_name", city.getName());
            intent.putExtra("key_city_code", city.getCityCode());
            intent.putExtra("key_latitude", city.getLat());
            intent.putExtra("key_longitude", city.getLon());
            setResult(RESULT_OK, intent);
            finish();
        } else if (from == FROM_SPLASH) {
            if ("0".equals(status)) {
                ToastUtils.showShortToast(city.getName() + " 未开通服务，请选择其他城市");
            } else {
                // The dialog cannot be cancelled by back or an outside touch, so the user must
                // answer; only yes logs in with the tapped city's code.
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("当前城市：" + city.getName() + " 是否继续选择？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                loginAndEnter(city.getCityCode());
                            }
                        })
                        .setNegativeButton("否", null)
                        .setCancelable(false)
                        .show();
            }
        }
    }

    /**
     * Sends the chosen city code to the server and, on success, stores the returned customer,
     * opens MainActivity and then closes this screen.
     */
    private void loginAndEnter(String cityCode) {
        Api.selectCity(cityCode)
                .bind(CityListActivity.this)
                .jsonCallback(new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) throws JSONException {
                        // A missing data or customer object, or a missing total or coupon when
                        // isFirst is true, throws JSONException out of onSuccess, so finish() is
                        // not reached.
                        JSONObject data = response.getJSONObject(ApiKeys.getDataKey());
                        UserInfo.saveUserInfo(data.getJSONObject("customer"));
                        // An absent isFirst counts as false, which opens the plain main screen.
                        boolean isFirst = data.has("isFirst") ? data.getBoolean("isFirst") : false;
                        if (isFirst) {
                            String total = data.getString("total");
                            // The coupon array is passed on as its JSON text.
                            String coupon = data.getJSONArray("coupon").toString();
                            MainActivity.startWithCoupon(CityListActivity.this, total, coupon);
                        } else {
                            MainActivity.startMainActivity(CityListActivity.this);
                        }
                        finish();
                    }
                })
                .build()
                .execute();
    }

    @Override
    public void onLetterSelected(int index, String letter) {
        // The tip view shows the pressed letter while the finger is down; onTouchReleased hides it
        // again.
        tipText.setText(letter);
        tipText.setVisibility(View.VISIBLE);
        int position = findPositionByLetter(letter);
        // Offset 0 puts the first city of that letter at the top of the list, not just somewhere
        // in view.
        layoutManager.scrollToPositionWithOffset(position, 0);
    }
    @Override
    public void onTouchReleased() {
        tipText.setVisibility(View.INVISIBLE);
    }

    /**
     * Linear scan for the first shown city whose first letter equals the given one, compared
     * case-sensitively. For first letters [A, A, B, C], "B" gives 2; a letter with no city gives
     * 0, the top of the list.
     */
    private int findPositionByLetter(String letter) {
        int size = displayedCities.size();
        for (int i = 0; i < size; i++) {
            City city = displayedCities.get(i);
            if (city.getFirst().equals(letter)) {
                return i;
            }
        }
        return 0;
    }

    private void showEmptyView() {
        emptyText.setVisibility(View.VISIBLE);
        cityListLayout.setVisibility(View.GONE);
    }

    private void showCityList() {
        cityListLayout.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_left:
                // From the splash flow, leaving without a choice clears the stored user and opens
                // MainActivity; in other modes it only closes, so no result is set and the caller
                // gets RESULT_CANCELED.
                if (from == FROM_SPLASH) {
                    UserInfo.clear();
                    MainActivity.startMainActivity(this);
                    finish();
                } else {
                    finish();
                }
                break;

            case R.id.tv_location:
                // The location row reacts only after a successful fix has set cityCode.
                if (!TextUtils.isEmpty(cityCode)) {
                    if (from == FROM_SPLASH) {
                        // Defaults make a located city missing from the list count as closed, with
                        // an empty name in the toast. The loop searches displayedCities, which may
                        // be filtered, and has no break, so the last matching entry wins.
                        String status = "0";
                        String name = "";
                        for (City city : displayedCities) {
                            if (city.getCityCode().equals(cityCode)) {
                                status = city.getStatus();
                                name = city.getName();
                            }
                        }

                        if ("0".equals(status)) {
                            ToastUtils.showShortToast(name + " 未开通服务，请选择其他城市");
                        } else {
                            // The message uses the located name rather than the name from the
                            // list; only yes logs in with the located code.
                            new AlertDialog.Builder(this)
                                    .setTitle("提示")
                                    .setMessage("当前城市：" + cityName + " 是否继续选择？")
                                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            loginAndEnter(cityCode);
                                        }
                                    })
                                    .setNegativeButton("否", null)
                                    .setCancelable(false)
                                    .show();
                        }

                    } else {
                        // Any mode other than FROM_SPLASH returns the located city and its
                        // coordinates under the same keys as onItemClick.
                        Intent intent = new Intent();
                        intent.putExtra("key_city_name", cityName);
                        intent.putExtra("key_city_code", cityCode);
                        intent.putExtra("key_latitude", latitude);
                        intent.putExtra("key_longitude", longitude);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The location client is stopped and released before the activity is torn down.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Same mode-dependent exit as the back arrow in onClick.
        if (from == FROM_SPLASH) {
            UserInfo.clear();
            MainActivity.startMainActivity(this);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Launches in splash mode, where a selection ends in loginAndEnter rather than a result.
     */
    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, CityListActivity.class);
        intent.putExtra(Constant.KEY_FROM, FROM_SPLASH);
        activity.startActivity(intent);
    }

    /**
     * Launches in order mode; the caller receives the choice in onActivityResult under
     * requestCode.
     */
    public static void startForResult(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, CityListActivity.class);
        intent.putExtra(Constant.KEY_FROM, FROM_PLACE_ORDER);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Rebuilds displayedCities from allCities for the given keyword. The scroll is stopped and the
     * index bar hidden first, because the list beneath them is about to change.
     */
    private void filterCities(String keyword) {
        recyclerView.stopScroll();
        indexBar.setVisibility(View.INVISIBLE);
        displayedCities.clear();
        // An empty keyword restores the full list and its index letters.
        if (TextUtils.isEmpty(keyword)) {
            showCityList();
            displayedCities.addAll(allCities);
            adapter.notifyDataSetChanged();
            indexBar.setCityList(displayedCities);
            indexBar.setVisibility(View.VISIBLE);
        } else {
            for (City city : allCities) {
                // Case-sensitive substring match on the city name: "an" keeps "Nanjing" but not
                // "NANJING".
                if (city.getName().contains(keyword)) {
                    displayedCities.add(city);
                }
            }

            // With no match only the empty view is shown, and the index bar stays hidden.
            if (displayedCities.isEmpty()) {
                showEmptyView();
            } else {
                showCityList();
                adapter.notifyDataSetChanged();
                indexBar.setCityList(displayedCities);
                indexBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
