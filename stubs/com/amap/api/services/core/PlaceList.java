// Part of the replacement for the AMap search SDK (no such class there): loads the place list places.tsv and measures distances.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class PlaceList {
    /** Telephone city code and administrative code of the one city in the list (沈阳市). */
    public static final String CITY_CODE = "024";
    public static final String AD_CODE = "210100";

    private static List<String[]> rows;

    private PlaceList() {
    }

    /** Fresh items on every call, in file order, so that callers may set their distance. */
    public static List<PoiItem> all() {
        List<PoiItem> items = new ArrayList<>();
        for (String[] r : rows()) {
            LatLonPoint point = new LatLonPoint(Double.parseDouble(r[5]), Double.parseDouble(r[6]));
            items.add(new PoiItem(r[0], r[1], r[2], r[3], r[4], point));
        }
        return items;
    }

    /** True when city is blank or names the place's city ("沈阳", "沈阳市", "024" or "210100"). */
    public static boolean inCity(PoiItem item, String city) {
        if (city == null || city.trim().isEmpty()) {
            return true;
        }
        String c = city.trim();
        return item.getCityName().startsWith(c) || c.startsWith(item.getCityName())
                || c.equals(CITY_CODE) || c.equals(AD_CODE);
    }

    public static PoiItem nearest(double latitude, double longitude) {
        PoiItem best = null;
        double bestDistance = Double.MAX_VALUE;
        for (PoiItem item : all()) {
            double d = distance(latitude, longitude, item.getLatLonPoint());
            if (d < bestDistance) {
                bestDistance = d;
                best = item;
            }
        }
        return best;
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distance(double latitude, double longitude, LatLonPoint to) {
        double dLat = Math.toRadians(to.getLatitude() - latitude);
        double dLon = Math.toRadians(to.getLongitude() - longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude))
                * Math.cos(Math.toRadians(to.getLatitude())) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static synchronized List<String[]> rows() {
        if (rows == null) {
            List<String[]> loaded = new ArrayList<>();
            try (InputStream in = PlaceList.class.getResourceAsStream("places.tsv")) {
                if (in == null) {
                    throw new IllegalStateException("places.tsv is not on the class path");
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line; (line = reader.readLine()) != null; ) {
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        loaded.add(line.split("\t"));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read places.tsv", e);
            }
            rows = loaded;
        }
        return rows;
    }
}
