// Replacement for the AMap search SDK's RegeocodeAddress: the address of the place nearest to a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String building;

    RegeocodeAddress(String formatAddress, String building) {
        this.formatAddress = formatAddress;
        this.building = building;
    }

    /** Province, city, district and street address, e.g. 辽宁省沈阳市和平区胜利南街2号. */
    public String getFormatAddress() {
        return formatAddress;
    }

    /** The place's name, e.g. 沈阳站. */
    public String getBuilding() {
        return building;
    }
}
