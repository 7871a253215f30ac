/*
 * Holds one receiving address as four strings: the address, a detail line, and a latitude and
 * longitude kept as text. The field names match the receive fields on Order. The class is
 * Serializable so the whole object can be passed along, and getShortReceiveAddress builds a
 * shortened address from the stored one.
 */
package com.syvoza.myapplication.model;

import android.text.TextUtils;

import java.io.Serializable;

public class CommonReceiveAddress implements Serializable {

    private String reciveaddress;
    private String recivedetail;

    private String recivelat;
    private String recivelng;

    public CommonReceiveAddress(String address, String detail, String lat, String lng) {
        this.reciveaddress = address;
        this.recivedetail = detail;

        this.recivelat = lat;
        this.recivelng = lng;
    }

    public String getReciveaddress() {
        return reciveaddress;
    }

    public void setReciveaddress(String reciveaddress) {
        this.reciveaddress = reciveaddress;
    }

    public String getRecivedetail() {
        return recivedetail;
    }

    public void setRecivedetail(String recivedetail) {
        this.recivedetail = recivedetail;
    }

    public String getRecivelat() {
        return recivelat;
    }

    public void setRecivelat(String recivelat) {
        this.recivelat = recivelat;
    }

    public String getRecivelng() {
        return recivelng;
    }

    public void setRecivelng(String recivelng) {
        this.recivelng = recivelng;
    }

    /**
     * Returns the text after the first 区. For example, "X区Y路" gives "Y路", and "A区B区C" gives "B区C".
     * If 区 is the last character, the cut leaves "" and the full address is returned. Text without
     * 区 comes back unchanged. A null address throws NullPointerException at contains.
     */
    public String getShortReceiveAddress() {
        String reciveAddress = reciveaddress;
        if (reciveaddress.contains("区")) {
            reciveAddress = reciveaddress.substring(reciveaddress.indexOf("区") + 1);
            if (TextUtils.isEmpty(reciveAddress)) {
                reciveAddress = reciveaddress;
            }
        }
        return reciveAddress;
    }
}
