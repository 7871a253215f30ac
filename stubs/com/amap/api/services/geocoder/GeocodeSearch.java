// Replacement for the AMap search SDK's GeocodeSearch: geocodes by place name or address and reverse-geocodes to the nearest place of the shipped place list.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Places of the query's city whose name or address contains the query text, or is contained in it. */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        // Matching runs on the calling thread before this returns, and only the listener call is
        // posted, always with the success code. The SDK searches in the background and can report
        // failure codes.
        List<GeocodeAddress> found = new ArrayList<>();
        String q = query.locationName;
        for (PoiItem p : PlaceList.all()) {
            if (!q.isEmpty() && PlaceList.inCity(p, query.city) && (p.getTitle().contains(q) || p.getSnippet().contains(q)
                    || q.contains(p.getTitle()) || q.contains(p.getSnippet()))) {
                found.add(new GeocodeAddress(formatAddress(p), p.getLatLonPoint()));
            }
        }
        final GeocodeResult result = new GeocodeResult(found);
        final OnGeocodeSearchListener l = listener;
        if (l != null) {
            handler.post(() -> l.onGeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS));
        }
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        PoiItem p = PlaceList.nearest(query.point.getLatitude(), query.point.getLongitude());
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(formatAddress(p), p.getTitle()));
        final OnGeocodeSearchListener l = listener;
        if (l != null) {
            handler.post(() -> l.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS));
        }
    }

    private static String formatAddress(PoiItem p) {
        return p.getProvinceName() + p.getCityName() + p.getAdName() + p.getSnippet();
    }
}
