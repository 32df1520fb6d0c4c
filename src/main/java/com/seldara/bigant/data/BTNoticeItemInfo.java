/*
 * Carries a notice record (title, creator name and login name, time, ID, full content and a read
 * flag) and passes it between Android components through Parcel. writeToParcel and CREATOR must
 * keep the same field order, which differs from the declaration order. String fields start as null
 * and the read flag as false.
 */
package com.seldara.bigant.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 公告栏消息实体类
 */
public class BTNoticeItemInfo implements Parcelable {

    /**
     * Reads in the order title, creator name, time, ID, login name and content, then the read
     * byte, where 0 means unread and any other value means read.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public BTNoticeItemInfo createFromParcel(Parcel source) {
            BTNoticeItemInfo item = new BTNoticeItemInfo();
            item.mNoticeTitle = source.readString();
            item.mCreatorName = source.readString();
            item.mNoticeTime = source.readString();
            item.mNoticeID = source.readString();
            item.mCreatorLoginName = source.readString();
            item.mAllContent = source.readString();
            item.mIsNoticeReaded = source.readByte() == 0 ? false : true;
            return item;
        }

        @Override
        public BTNoticeItemInfo[] newArray(int size) {
            return new BTNoticeItemInfo[size];
        }
    };

    String mNoticeTitle; // 消息标题
    String mCreatorName; // 消息创建者
    String mNoticeTime; // 消息创建时间
    String mAllContent; // 内容
    String mCreatorLoginName; // 用户的登录名
    String mNoticeID; // 消息ID
    /**
     * Defaults to unread for items built by the no-argument constructor.
     */
    boolean mIsNoticeReaded = false; // 是否已读

    /**
     * Copies five of the seven fields. This object's notice ID and read flag keep their current
     * values, so copying another notice into an existing item changes neither its ID nor its read
     * state.
     */
    public void assign(BTNoticeItemInfo source) {
        mNoticeTitle = source.mNoticeTitle;
        mCreatorName = source.mCreatorName;
        mNoticeTime = source.mNoticeTime;
        mCreatorLoginName = source.mCreatorLoginName;
        mAllContent = source.mAllContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAllContent() {
        return mAllContent;
    }

    public String getCreatorLoginName() {
        return mCreatorLoginName;
    }

    public String getCreatorName() {
        return mCreatorName;
    }

    public String getNoticeID() {
        return mNoticeID;
    }

    public String getNoticeTime() {
        return mNoticeTime;
    }

    public String getNoticeTitle() {
        return mNoticeTitle;
    }

    public boolean isNoticeReaded() {
        return mIsNoticeReaded;
    }

    public void setAllContent(String mAllContent) {
        this.mAllContent = mAllContent;
    }

    public void setCreatorLoginName(String creatorLoginName) {
        this.mCreatorLoginName = creatorLoginName;
    }

    public void setCreatorName(String creatorName) {
        this.mCreatorName = creatorName;
    }

    public void setNoticeID(String noticeID) {
        this.mNoticeID = noticeID;
    }

    public void setNoticeReaded(boolean isNoticeReaded) {
        this.mIsNoticeReaded = isNoticeReaded;
    }

    public void setNoticeTime(String noticeTime) {
        this.mNoticeTime = noticeTime;
    }

    public void setNoticeTitle(String tilte) {
        this.mNoticeTitle = tilte;
    }

    /**
     * Stores the boolean as a single byte, 1 or 0, because the read side only tests for 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNoticeTitle);
        dest.writeString(mCreatorName);
        dest.writeString(mNoticeTime);
        dest.writeString(mNoticeID);
        dest.writeString(mCreatorLoginName);
        dest.writeString(mAllContent);
        dest.writeByte((byte) (mIsNoticeReaded ? 1 : 0));
    }

}
