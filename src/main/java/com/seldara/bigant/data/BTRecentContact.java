/*
 * Holds a recent-contact entry as an ID, a name, a receivers string and an integer type.
 * writeToParcel and CREATOR write and read the same four fields in the same order to move it
 * through Parcel.
 */
package com.seldara.bigant.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 最近联系人实体类
 */
public class BTRecentContact implements Parcelable {

    /**
     * 联系人ID
     */
    String mContactID;
    /**
     * 联系人名称
     */
    String mContactReceiversName;
    /**
     * 联系人
     */
    String mContactReceivers;
    /**
     * 联系类型
     */
    int mContactType;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContactID() {
        return mContactID;
    }

    public String getContactReceivers() {
        return mContactReceivers;
    }

    /**
     * @return 获取最近联系人类型
     */
    public int getContactType() {
        return mContactType;
    }

    /**
     * Returns mContactReceiversName, which setName sets.
     */
    public String getName() {
        return mContactReceiversName;
    }

    public void setContactID(String contactID) {
        this.mContactID = contactID;
    }

    /**
     * Stores into mContactReceivers despite the parameter name; the name field is set by setName
     * instead.
     */
    public void setContactReceivers(String name) {
        this.mContactReceivers = name;
    }

    /**
     * @param type 最近联系人类型
     */
    public void setContactType(int type) {
        this.mContactType = type;
    }

    /**
     * 设置最近联系人名称
     */
    public void setName(String name) {
        this.mContactReceiversName = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mContactID);
        dest.writeString(mContactReceiversName);
        dest.writeString(mContactReceivers);
        dest.writeInt(mContactType);
    }

    /**
     * Reads the ID, name, receivers and type in the order writeToParcel wrote them. A change to
     * either side must be made to the other as well.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public BTRecentContact createFromParcel(Parcel source) {
            BTRecentContact contact = new BTRecentContact();
            contact.mContactID = source.readString();
            contact.mContactReceiversName = source.readString();
            contact.mContactReceivers = source.readString();
            contact.mContactType = source.readInt();
            return contact;
        }

        @Override
        public BTRecentContact[] newArray(int size) {
            return new BTRecentContact[size];
        }
    };
}
