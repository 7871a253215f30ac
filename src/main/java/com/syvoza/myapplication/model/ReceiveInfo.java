/*
 * Immutable bundle of a receive address with the receiver's name and phone. It is Serializable so
 * it can go into a Bundle, which also needs CommonReceiveAddress to be Serializable; otherwise
 * serialization throws NotSerializableException.
 */
package com.syvoza.myapplication.model;

import java.io.Serializable;

public class ReceiveInfo implements Serializable {

    private CommonReceiveAddress commonReceiveAddress;
    private String receiveName;
    private String receivePhone;

    public ReceiveInfo(CommonReceiveAddress commonReceiveAddress, String receiveName, String receivePhone) {
        this.commonReceiveAddress = commonReceiveAddress;
        this.receiveName = receiveName;
        this.receivePhone = receivePhone;
    }

    public CommonReceiveAddress getCommonReceiveAddress() {
        return commonReceiveAddress;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public String getReceivePhone() {
        return receivePhone;
    }
}
