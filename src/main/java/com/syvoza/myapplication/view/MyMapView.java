/*
 * Wraps an AMap MapView together with location, POI search and geocoding helpers behind one
 * LinearLayout. The host must forward its lifecycle. onCreate finds the map and sets it up, and
 * must run before any other method because mapView is assigned only there. onResume, onPause,
 * onSaveInstanceState and onDestroy pass straight through. The location, POI and geocode features
 * each need their init method first, and their results arrive asynchronously at the listeners
 * given there.
 */
package com.syvoza.myapplication.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.poisearch.PoiSearch;
import com.syvoza.myapplication.R;

public class MyMapView extends LinearLayout {

    /**
     * Filled by initMap or setOnCameraChangeListener from mapView.getMap.
     * changeTheCenterPointOfTheMap uses it without a null check.
     */
    private AMap aMap;
    private MapView mapView;

    private UiSettings mUiSettings;//定义一个UiSettings对象

    /**
     * Public and null until initGeocodeSearch runs. Both geocoding methods use it directly.
     */
    public GeocodeSearch geocodeSearch;

    public AMapLocationClient mLocationClient;
    public AMapLocationClientOption mLocationOption;

    /**
     * Replaced by each POI search call, so only the latest search is held.
     */
    public PoiSearch poiSearch;

    public MyMapView(Context context) {
        // All three constructors inflate the same layout without chaining. The map child is looked
        // up later, in onCreate, not here.
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_map, this);
    }

    public MyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_map, this);
    }

    public MyMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_map, this);
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView = findViewById(R.id.map);
        // The saved state bundle may be null on first creation; the MapView receives it unchanged.
        mapView.onCreate(savedInstanceState);
        initMap();
    }

    public void onDestroy() {
        // Destroys the map first, then the location client if initLocationClient ever ran.
        mapView.onDestroy();

        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();

    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // Reuses a map already fetched by setOnCameraChangeListener. All four built-in controls
        // are then hidden.
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        if (aMap != null) {
            mUiSettings = aMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(false);//设置是否显示缩放按钮
            mUiSettings.setCompassEnabled(false);//设置指南针是否显示
            mUiSettings.setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
            mUiSettings.setScaleControlsEnabled(false);//设置地图默认的比例尺是否显示
        }
    }

    /**
     * Must run before startLocation or stopLocation. Each call destroys the old client, replaces
     * it and the options, and results go to the given listener.
     */
    public void initLocationClient(AMapLocationListener listener) {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getContext());
        mLocationClient.setLocationListener(listener);

        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 定位模式：高精度

        mLocationOption.setOnceLocation(true);// 设置只定位一次
        mLocationOption.setOnceLocationLatest(true);// 设置等待wifi刷新
        mLocationOption.setInterval(1000);// 设置发起定位请求的时间间隔，单位是毫秒

        mLocationOption.setMockEnable(true);// 设置允许模拟位置
        mLocationOption.setHttpTimeOut(20000);// 设置定位请求超时时间，单位是毫秒
        mLocationOption.setLocationCacheEnable(true);// 设置开启缓存

        mLocationClient.setLocationOption(mLocationOption);// 给定位客户端对象设置参数
    }

    /**
     * Each call builds a new query and PoiSearch, replacing the previous one, and starts the
     * search right away. Only the first page, with at most pageSize items, reaches the listener.
     */
    public void initPoiSearchQuery(String keyWord, int pageSize, PoiSearch.OnPoiSearchListener listener) {
        //keyWord表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
        PoiSearch.Query query = new PoiSearch.Query(keyWord, "", "沈阳");
        //设置每页最多返回多少条poiItem
        query.setPageSize(pageSize);
        query.setPageNum(1);  //设置查第一页
        //构造 PoiSearch 对象，并设置监听。
        poiSearch = new PoiSearch(getContext(), query);
        poiSearch.setOnPoiSearchListener(listener);

        poiSearch.searchPOIAsyn();
    }

    public void initLonPointSearchQuery(LatLonPoint latLonPoint, int pageSize, PoiSearch.OnPoiSearchListener listener) {
        // An empty keyword with a circular bound of radius 1000 around the point lists nearby
        // places instead of matching text. It uses the same fixed city string as the keyword
        // search.
        PoiSearch.Query query = new PoiSearch.Query("", "", "沈阳");
        query.setPageSize(pageSize);// 设置每页最多返回多少条poiitem
        query.setPageNum(1);//设置查询页码

        poiSearch = new PoiSearch(getContext(), query);
        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(latLonPoint, 1000);
        poiSearch.setBound(searchBound);

        poiSearch.setOnPoiSearchListener(listener);
        poiSearch.searchPOIAsyn();
    }

    public void initGeocodeSearch(GeocodeSearch.OnGeocodeSearchListener listener) {
        // Creates a new GeocodeSearch on each call. The listener receives the results of both
        // geocoding methods below.
        geocodeSearch = new GeocodeSearch(getContext());
        geocodeSearch.setOnGeocodeSearchListener(listener);
    }

    /**
     * 地理编码查询-地址转换成经纬度
     */
    public void addressRotationCoordinate(String addressName) {
        // Requires initGeocodeSearch first, since geocodeSearch is otherwise null. The result
        // reaches the listener set there.
        GeocodeQuery query = new GeocodeQuery(addressName, "沈阳");// name表示地址，第二个参数表示查询城市
        geocodeSearch.getFromLocationNameAsyn(query);// 设置异步查询地址信息
    }

    /**
     * 逆地理编码查询-经纬度转换成地址
     */
    public void coordinateRotationAddress(LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 设置地图视角变化监听，地图对象为空时先获取
     *
     * @param listener 视角变化监听
     */
    public final void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {
        // Fetches the map lazily in case this runs before initMap assigned it. It still needs
        // onCreate to have set mapView.
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        if (aMap != null) {
            aMap.setOnCameraChangeListener(listener);
        }
    }

    public void startLocation() {
        // Requires initLocationClient first, because mLocationClient is null until then.
        mLocationClient.startLocation();    // 启动定位
    }

    public void stopLocation() {
        // Also depends on initLocationClient having run.
        mLocationClient.stopLocation();
    }

    public void changeTheCenterPointOfTheMap(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        // 第一个参数为新的中心点;第二个参数为新的zoom；
        // 第三个参数为视角倾角；第四个参数为底图旋转角度，正北方向为0度
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 15, 30, 0));
        // moveCamera jumps without animation to the new center at zoom 15 and tilt 30 with north
        // up. It needs the aMap that onCreate sets.
        aMap.moveCamera(cameraUpdate);
    }
}
