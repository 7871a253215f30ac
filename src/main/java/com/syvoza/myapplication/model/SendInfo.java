/*
 * The sender's counterpart of ReceiveInfo: an immutable Serializable bundle of a send address,
 * name and phone. CommonSendAddress must also be Serializable for the whole object to serialize.
 */
package com.syvoza.myapplication.model;

import java.io.Serializable;

public class SendInfo implements Serializable {

    private CommonSendAddress commonSendAddress;
    private String sendName;
    private String sendPhone;

    public SendInfo(CommonSendAddress commonSendAddress, String sendName, String sendPhone) {
        this.commonSendAddress = commonSendAddress;
        this.sendName = sendName;
        this.sendPhone = sendPhone;
    }

    public CommonSendAddress getCommonSendAddress() {
        return commonSendAddress;
    }

    public String getSendName() {
        return sendName;
    }

    public String getSendPhone() {
        return sendPhone;
    }
}
