/*
 * Starts asynchronous AMap POI searches limited to one fixed city and delivers the first page of
 * up to 20 results to the listener. nearPoiSearch uses an empty keyword inside a 1000-metre circle
 * around the given point. keywordPoiSearch searches by keyword with no bound.
 */
package com.syvoza.myapplication.utils;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiSearch;

public class AmapUtil {

    public static void nearPoiSearch(Context context, LatLonPoint latLonPoint, PoiSearch.OnPoiSearchListener onPoiSearchListener){
        PoiSearch.Query query = new PoiSearch.Query("","","沈阳");
        query.setPageSize(20);
        // Only page 1 is requested, so results after the first 20 are never fetched.
        query.setPageNum(1);
        PoiSearch poiSearch = new PoiSearch(context,query);
        poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint,1000));
        poiSearch.setOnPoiSearchListener(onPoiSearchListener);
        poiSearch.searchPOIAsyn();
    }

    public static void keywordPoiSearch(Context context,String keyword,PoiSearch.OnPoiSearchListener onPoiSearchListener){
        PoiSearch.Query query = new PoiSearch.Query(keyword,"","沈阳");
        query.setPageSize(20);
        query.setPageNum(1);
        PoiSearch poiSearch = new PoiSearch(context,query);
        poiSearch.setOnPoiSearchListener(onPoiSearchListener);
        poiSearch.searchPOIAsyn();
    }
}
