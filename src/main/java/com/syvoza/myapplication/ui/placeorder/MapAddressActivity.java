/*
 * Lets the user pick a send or receive address from a map. On creation it reads the address kind
 * from the intent and builds the map, search bar and nearby-address list. If the network is up, it
 * then asks for location permissions and starts locating. A successful fix recentres the map and
 * stops locating. Each time the camera settles, a nearby POI search runs around the new centre,
 * and its results refill the list that the adapter shows. Tapping a row turns that entry into a
 * send or receive address and opens PerfectInfoActivity. Tapping the search area opens
 * AddressActivity with the same kind.
 */
package com.syvoza.myapplication.ui.placeorder;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.syvoza.myapplication.R;
import com.syvoza.myapplication.adapter.NearAddressAdapter;
import com.syvoza.myapplication.config.Config;
import com.syvoza.myapplication.constant.Constant;
import com.syvoza.myapplication.model.CommonReceiveAddress;
import com.syvoza.myapplication.model.CommonSendAddress;
import com.syvoza.myapplication.model.NearAddress;
import com.syvoza.myapplication.receiver.NetworkChangReceiver;
import com.syvoza.myapplication.ui.base.BaseActivity;
import com.syvoza.myapplication.ui.base.BaseTitleActivity;
import com.syvoza.myapplication.utils.AmapUtil;
import com.syvoza.myapplication.utils.ToastUtils;
import com.syvoza.myapplication.view.MyMapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own camera, click and list-item listener, so all three callbacks below work on the
 * same mType and mAddressList fields.
 */
public class MapAddressActivity extends BaseTitleActivity implements AMap.OnCameraChangeListener, View.OnClickListener, NearAddressAdapter.OnItemClickListener {
    private int mType;//10000 表示发货地址，其他值表示收货地址
    private MyMapView mMapView;
    private LinearLayout mLlSearch;
    private EditText mEtSearch;
    private TextView mTvLocation;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private NearAddressAdapter mNearAddressAdapter;
    /**
     * The adapter is built over this same list. Rows change by clearing or adding here and then
     * calling notifyDataSetChanged.
     */
    private List<NearAddress> mAddressList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map_address;
    }

    @Override
    protected boolean canBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initViews, because initViews picks the title and hint from
        // mType.
        initData();
        initViews(savedInstanceState);
        // Without a connection no permission request or locating starts; the user can retry later
        // through the tv_location button.
        if (NetworkChangReceiver.isConnectivity(Config.getInstance().getApplicationContext())) {
            startLocationWithPermission();
        } else {
            Toast.makeText(getApplicationContext(), "当前网络不可用,请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    private void initData() {
        // Falls back to Constant.TYPE_SEND when the extra is missing, so a bare intent opens the
        // send-address mode.
        mType = getIntent().getIntExtra(Constant.KEY_INFO_TYPE, Constant.TYPE_SEND);
    }

    private void initViews(Bundle savedInstanceState) {
        mMapView = findViewById(R.id.map_view);
        // The location listener must be attached here, before startLocation is called from the
        // permission callback.
        mMapView.onCreate(savedInstanceState);
        mMapView.initLocationClient(mAMapLocationListener);
        mMapView.setOnCameraChangeListener(this);
        mLlSearch = findViewById(R.id.ll_search);
        mLlSearch.setOnClickListener(this);
        mEtSearch = findViewById(R.id.et_search);
        mEtSearch.setOnClickListener(this);
        mTvLocation = findViewById(R.id.tv_location);
        mTvLocation.setOnClickListener(this);
        // Any value other than TYPE_SEND is treated as a receive address, here and in onItemClick.
        if (mType == Constant.TYPE_SEND) {
            mTitle.setText("发货地址");
            mEtSearch.setHint(R.string.map_address_send);
        } else {
            mTitle.setText("收货地址");
            mEtSearch.setHint(R.string.map_address_receive);
        }

        mProgressBar = findViewById(R.id.pb);
        mRecyclerView = findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAddressList = new ArrayList<>();
        mNearAddressAdapter = new NearAddressAdapter(this, mAddressList);
        mNearAddressAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mNearAddressAdapter);
    }

    private void startLocationWithPermission() {
        // The loading indicator is hidden again in the location listener, on success or error, or
        // in onDenied.
        showLoading();
        // All four permissions are requested together; locating starts only when onGranted fires.
        requestRuntimePermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
            @Override
            public void onGranted() {
                mMapView.startLocation();
            }

            @Override
            public void onDenied(List<String> deniedPermissionList) {
                // Builds the toast text from the denied labels. For example, denied fine location
                // and storage gives those two labels followed by the fixed suffix. Denied
                // permissions other than the three listed add no label.
                StringBuilder stringBuilder = new StringBuilder();
                for (String deniedPermission : deniedPermissionList) {
                    switch (deniedPermission) {
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            stringBuilder.append("定位权限 ");
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            stringBuilder.append("存储权限 ");
                            break;
                        case Manifest.permission.READ_PHONE_STATE:
                            stringBuilder.append("读取手机状态权限 ");
                            break;
                    }
                }
                stringBuilder.append("被拒绝，无法完成定位，请打开相应权限！");
                ToastUtils.showLongToast(stringBuilder.toString());
                hideLoading();
            }
        });

    }

    /**
     * 获取当前位置定位信息
     */
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // Error code 0 counts as success; any other code hides the loading indicator and
                // shows a failure toast.
                if (aMapLocation.getErrorCode() == 0) {
                    // This listener does not search by itself; the nearby list is refreshed from
                    // onCameraChangeFinish once the camera stops. Locating stops after the first
                    // good fix, and tapping tv_location starts it again.
                    mMapView.changeTheCenterPointOfTheMap(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    mMapView.stopLocation();
                    Log.e("chqi", "Lat " + aMapLocation.getLatitude() + " lng " + aMapLocation.getLongitude() + " AoiName " + aMapLocation.getAoiName());
                    Log.d("chqi", "定位完成");
                    hideLoading();
                } else {
                    hideLoading();
                    ToastUtils.showLongToast("定位失败");
                }
            }
        }
    };

    /**
     * Callers pass the address kind under Constant.KEY_INFO_TYPE, the same key that initData reads
     * back.
     */
    public static void startMapAddressActivity(BaseActivity baseActivity, int type) {
        Intent intent = new Intent(baseActivity, MapAddressActivity.class);
        intent.putExtra(Constant.KEY_INFO_TYPE, type);
        baseActivity.startActivity(intent);
    }

    /**
     * Only the final camera position drives a search, so intermediate movement is ignored.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        Log.d("chqi", "onCameraChangeFinish");
        // Hides and clears the list before searching, so rows from the previous centre are neither
        // shown nor tapped while the request runs.
        mProgressBar.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mAddressList.clear();
        mNearAddressAdapter.notifyDataSetChanged();
        LatLng latLng = cameraPosition.target;
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Results arrive in mOnPoiSearchListener, which makes the list visible again.
        AmapUtil.nearPoiSearch(this, latLonPoint, mOnPoiSearchListener);
    }

    @Override
    public void onClick(View view) {
        // The text field and its container both open the typed-search screen with the current
        // mType.
        switch (view.getId()) {
            case R.id.tv_location:
                startLocationWithPermission();
                break;
            case R.id.et_search:
            case R.id.ll_search:
                AddressActivity.startAddressActivity(this, mType);
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // position indexes mAddressList, the list the adapter was built on. Coordinates are passed
        // on as strings; for example 31.2 becomes "31.2".
        NearAddress nearAddress = mAddressList.get(position);
        String latitude = String.valueOf(nearAddress.getLatitude());
        String longitude = String.valueOf(nearAddress.getLongitude());
        if (mType == Constant.TYPE_SEND) {
            // The long address goes first and the POI title second, for both address kinds.
            CommonSendAddress sendAddress = new CommonSendAddress(nearAddress.getLongAddress(), nearAddress.getTitle(), latitude, longitude);
            PerfectInfoActivity.startPerfectInfoActivity(this, sendAddress);
        } else {
            CommonReceiveAddress receiveAddress = new CommonReceiveAddress(nearAddress.getLongAddress(), nearAddress.getTitle(), latitude, longitude);
            PerfectInfoActivity.startPerfectInfoActivity(this, receiveAddress);
        }

    }

    PoiSearch.OnPoiSearchListener mOnPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiSearched(PoiResult poiResult, int rCode) {
            Log.d("chqi", "map i = " + rCode);
            // On any other code, the list was already cleared in onCameraChangeFinish, so the user
            // sees an empty list and a toast.
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                // The latest result replaces the list, so an earlier search is not added twice.
                mAddressList.clear();
                List<PoiItem> pois = poiResult.getPois();
                for (PoiItem poiItem : pois) {
                    NearAddress nearAddress = new NearAddress();
                    nearAddress.setTitle(poiItem.getTitle());
                    nearAddress.setShortAddress(poiItem.getSnippet());
                    // Province, city, area name and snippet are joined with no separators.
                    nearAddress.setLongAddress(poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet());
                    nearAddress.setDistance(poiItem.getDistance());
                    nearAddress.setLatitude(poiItem.getLatLonPoint().getLatitude());
                    nearAddress.setLongitude(poiItem.getLatLonPoint().getLongitude());
                    mAddressList.add(nearAddress);
                }
                mNearAddressAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.showLongToast("无法获取附近信息");
            }
            // Runs on success and failure alike, so the spinner is always replaced by the list
            // once a reply arrives.
            mProgressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        // Single-item lookups are not used here, so this callback is empty.
        @Override
        public void onPoiItemSearched(PoiItem poiItem, int rCode) {

        }
    };
}
