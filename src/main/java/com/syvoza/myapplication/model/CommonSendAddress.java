/*
 * Holds one sending address as four strings: the address, a detail line, and a latitude and
 * longitude kept as text. The field names match the send fields on Order. It is Serializable and
 * builds a shortened address with getShortSendAddress.
 */
package com.syvoza.myapplication.model;

import android.text.TextUtils;

import java.io.Serializable;

public class CommonSendAddress implements Serializable {

    private String address;
    private String senddetail;

    private String addlat;
    private String addlng;

    public CommonSendAddress(String address, String detail, String lat, String lng) {
        this.address = address;
        this.senddetail = detail;

        this.addlat = lat;
        this.addlng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSenddetail() {
        return senddetail;
    }

    public void setSenddetail(String senddetail) {
        this.senddetail = senddetail;
    }

    public String getAddlat() {
        return addlat;
    }

    public void setAddlat(String addlat) {
        this.addlat = addlat;
    }

    public String getAddlng() {
        return addlng;
    }

    public void setAddlng(String addlng) {
        this.addlng = addlng;
    }

    /**
     * Uses the same cutting rule as the receive address. "X区Y路" yields "Y路", an address ending in
     * 区 comes back whole, and one without 区 is returned as is. A null address throws at contains.
     */
    public String getShortSendAddress() {
        String sendAddress = address;
        if (address.contains("区")) {
            sendAddress = address.substring(address.indexOf("区") + 1);
            if (TextUtils.isEmpty(sendAddress)) {
                sendAddress = address;
            }
        }
        return sendAddress;
    }
}
