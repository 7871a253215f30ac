// Replacement for the AMap search SDK's GeocodeQuery: a place name or address to look up in a city.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
    final String locationName;
    final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName == null ? "" : locationName.trim();
        this.city = city;
    }
}
