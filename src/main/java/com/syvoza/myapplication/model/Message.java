/*
 * A message with a title, content and creation date that can travel through a Parcel, for example
 * in Intent extras.
 */
package com.syvoza.myapplication.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * createDate is shown as it comes from the server.
 */
public class Message implements Parcelable {

    private String title;
    private String content;
    private String createDate;

    /**
     * Reads the three strings in the same order writeToParcel writes them. Changing one order
     * without the other swaps the fields.
     */
    protected Message(Parcel in) {
        title = in.readString();
        content = in.readString();
        createDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(createDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must be public, static and named CREATOR, because Android looks it up by that name when it
     * unparcels a Message.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }
}
