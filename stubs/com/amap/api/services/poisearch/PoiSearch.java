// Replacement for the AMap search SDK's PoiSearch: searches the shipped place list by keyword and city, or round a point.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** A keyword (matched against name or address; blank matches all) in a city, paged from page 1. */
    public static class Query {
        final String keyword;
        final String city;
        int pageSize = 20;
        int pageNum = 1;

        /**
         * The category is ignored here, whereas the SDK narrows the search to that place type.
         */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword == null ? "" : keyword.trim();
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    /** A circle: places within radius metres of center, nearest first. */
    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Searches now and delivers the page to the listener on the main thread. */
    public void searchPOIAsyn() {
        // The whole search runs on the calling thread before this returns, and the code passed on
        // is always success. The SDK searches in the background and reports failures by code.
        final PoiResult result = new PoiResult(search());
        final OnPoiSearchListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS));
        }
    }

    private ArrayList<PoiItem> search() {
        ArrayList<PoiItem> hits = new ArrayList<>();
        for (PoiItem item : PlaceList.all()) {
            if (!PlaceList.inCity(item, query.city) || !(item.getTitle().contains(query.keyword)
                    || item.getSnippet().contains(query.keyword))) {
                continue;
            }
            if (bound != null) {
                LatLonPoint c = bound.center;
                int d = (int) Math.round(PlaceList.distance(c.getLatitude(), c.getLongitude(), item.getLatLonPoint()));
                if (d > bound.radius) {
                    continue;
                }
                item.setDistance(d);
            }
            hits.add(item);
        }
        if (bound != null) {
            hits.sort(Comparator.comparingInt(PoiItem::getDistance));
        }
        int size = query.pageSize > 0 ? query.pageSize : 20;
        int from = (Math.max(query.pageNum, 1) - 1) * size;
        return new ArrayList<>(hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size())));
    }
}
