package com.syvoza.myapplication.model;

/**
 * A city of the city list. status "0" means the service is not open there; first is the index
 * letter.
 */
public class City {

    private String name;
    private String cityCode;
    private String lat;
    private String lon;
    private String status;
    private String first;

    public String getName() {
        return name;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getStatus() {
        return status;
    }

    public String getFirst() {
        return first;
    }
}
