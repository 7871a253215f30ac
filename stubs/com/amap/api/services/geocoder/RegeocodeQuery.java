// Replacement for the AMap search SDK's RegeocodeQuery: a point to turn into an address.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;

    /** The radius and coordinate type are accepted as callers pass them; the nearest place is used whatever its distance. */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
