// Stand-in for the AMap location SDK's AMapLocation: an Android fix plus the city and address of the nearest place in the place list, or an error.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";
    private String city;
    private String cityCode;
    private String address;
    private String aoiName;

    AMapLocation(Location fix, PoiItem nearest) {
        super(fix);
        city = nearest.getCityName();
        cityCode = PlaceList.CITY_CODE;
        address = nearest.getProvinceName() + nearest.getCityName() + nearest.getAdName() + nearest.getSnippet();
        aoiName = nearest.getTitle();
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("none");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** 0 for a fix. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddress() {
        return address;
    }

    /** Name of the nearest place. */
    public String getAoiName() {
        return aoiName;
    }
}
