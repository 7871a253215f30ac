/*
 * Mutable holder for one nearby place, filled field by field through setters. distance defaults to
 * 0 unless set, so a caller that wants the unknown marker must set -1 explicitly.
 */
package com.syvoza.myapplication.model;

/**
 * A place near a point; distance is in metres, -1 when unknown.
 */
public class NearAddress {

    private String title;
    private String shortAddress;
    private String longAddress;
    private int distance;
    /**
     * Latitude and longitude are doubles here, whereas City keeps lat and lon as strings.
     */
    private double latitude;
    private double longitude;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortAddress() {
        return shortAddress;
    }

    public void setShortAddress(String shortAddress) {
        this.shortAddress = shortAddress;
    }

    public String getLongAddress() {
        return longAddress;
    }

    public void setLongAddress(String longAddress) {
        this.longAddress = longAddress;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
