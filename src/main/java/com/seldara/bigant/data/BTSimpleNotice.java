/*
 * Keeps a short notice summary of ID, title, date and read flag, with empty-string and false
 * defaults, and carries it through Parcel in that field order.
 */
package com.seldara.bigant.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 简洁公告栏消息实体类
 *
 */
public class BTSimpleNotice implements Parcelable {
    String mID = "";
    String mTilte = "";
    String mDate = "";
    /**
     * A boxed Boolean: passing null to setReaded makes writeToParcel throw NullPointerException
     * when it unboxes the value.
     */
    Boolean isReaded = false;

    public static final String TAG = "BASimpleNotice";

    // 产生parcelable实体类的固定格式代码
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        // Reads the ID, title and date, then one byte, where 0 means unread and any other value
        // means read, mirroring writeToParcel.
        @Override
        public BTSimpleNotice createFromParcel(Parcel source) {
            BTSimpleNotice simpleNotice = new BTSimpleNotice();
            simpleNotice.mID = source.readString();
            simpleNotice.mTilte = source.readString();
            simpleNotice.mDate = source.readString();
            simpleNotice.isReaded = source.readByte() == 0 ? false : true;
            return simpleNotice;
        }

        @Override
        public BTSimpleNotice[] newArray(int size) {
            return new BTSimpleNotice[size];
        }
    };

    /**
     * Returns the boxed flag, which is null if setReaded was given null.
     */
    public Boolean IsReaded() {
        return isReaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDate() {
        return mDate;
    }

    public String getID() {
        return mID;
    }

    public String getTilte() {
        return mTilte;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public void setID(String iD) {
        this.mID = iD;
    }

    public void setReaded(Boolean isReaded) {
        this.isReaded = isReaded;
    }

    public void setTilte(String tilte) {
        this.mTilte = tilte;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mID);
        dest.writeString(mTilte);
        dest.writeString(mDate);
        dest.writeByte((byte) (isReaded ? 1 : 0));
    }

}
