/*
 * Holds a contact's detail fields (sex, birthday, phones, job title, department, picture, email,
 * QQ and two user-data strings) as strings that start empty. Most setters ignore null so those
 * fields keep a value, and equals compares every field. getAvailablePhone picks between the two
 * phone numbers. The object travels as a Parcelable, written and read field by field in one fixed
 * order, and BTUserItem nests it inside its own parcel.
 */
package com.seldara.bigant.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class BTUserItemInformation implements Parcelable {

	public static final String SEX_MALE = "1";
	public static final String SEX_FEMALE = "2";

	/**
	 * Key names, one per detail field plus a user id and a hide flag; no method of this class
	 * reads them.
	 */
	public static final String UserID = "USERID";
	public static final String Email = "EMAIL";
	public static final String Name = "USERNAME";
	public static final String Sex = "SEX";
	public static final String Birth = "BIRTHDAY";
	public static final String Mobile = "MOBILE";
	public static final String JobTitle = "JOBTITLE";
	public static final String DeptInfo = "DEPTINFO";
	public static final String AllDeptInfo = "ALLDEPTINFO";
	public static final String Pic = "PIC";
	public static final String Ophone = "OPHONE";
	public static final String Note = "NOTE";
	public static final String QQ = "QQ";
	public static final String HideFlag = "HIDECONTACTFLAG";

	/**
	 * Reads fields in the same order writeToParcel writes them, starting with birthday rather than
	 * sex; the two must change together.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public BTUserItemInformation createFromParcel(Parcel source) {
			BTUserItemInformation item = new BTUserItemInformation();
			item.mBirth = source.readString();
			item.mSex = source.readString();
			item.mMobile = source.readString();
			item.mJobTitel = source.readString();
			item.mDeptInfo = source.readString();
			item.mPIC = source.readString();
			item.mEmail = source.readString();
			item.mOPhone = source.readString();
			item.mUserData1 = source.readString();
			item.mUserData2 = source.readString();
			item.mQQ = source.readString();
			return item;
		}

		@Override
		public BTUserItemInformation[] newArray(int size) {
			return new BTUserItemInformation[size];
		}
	};
	String mSex = "";
	String mBirth = "";
	String mMobile = "";
	String mJobTitel = "";
	String mDeptInfo = "";
	String mPIC = "";
	String mEmail = "";
	String mOPhone = "";
	String mUserData1 = "";
	String mUserData2 = "";
	String mQQ = "";

	/**
	 * Describe the kinds of special objects contained in this Parcelable's
	 * marshaled representation
	 * 
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Equal when every field matches, so a copy (from a parcel or the server) equals the original.
		BTUserItemInformation tempInfo = (BTUserItemInformation) o;
		if (tempInfo == null)
			return false;

		// Sex, birthday and QQ use TextUtils.equals because their setters accept null, so either
		// side may hold null there; the other fields are compared with String.equals.
		if (!TextUtils.equals(tempInfo.mSex, mSex))
			return false;

		if (!TextUtils.equals(tempInfo.mBirth, mBirth))
			return false;

		if (!tempInfo.mDeptInfo.equals(mDeptInfo))
			return false;

		if (!tempInfo.mEmail.equals(mEmail))
			return false;

		if (!tempInfo.mJobTitel.equals(mJobTitel))
			return false;

		if (!tempInfo.mMobile.equals(mMobile))
			return false;

		if (!tempInfo.mOPhone.equals(mOPhone))
			return false;

		if (!tempInfo.mPIC.equals(mPIC))
			return false;

		if (!tempInfo.mUserData1.equals(mUserData1))
			return false;

		if (!tempInfo.mUserData2.equals(mUserData2))
			return false;

		if (!TextUtils.equals(tempInfo.mQQ, mQQ))
			return false;

		return true;
	}

	/**
	 * Prefers the mobile number; when it is null or empty the office phone is returned, for
	 * example mobile "" and office "1234" gives "1234".
	 */
	public String getAvailablePhone() {
		if (TextUtils.isEmpty(mMobile))
			return mOPhone;
		else
			return mMobile;
	}

	public String getBirth() {
		return mBirth;
	}

	public String getDeptInfo() {
		return mDeptInfo;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getJobTitel() {
		return mJobTitel;
	}

	public String getMobile() {
		return mMobile;
	}

	public String getOPhone() {
		return mOPhone;
	}

	public String getPIC() {
		return mPIC;
	}

	public String getQQ() {
		return mQQ;
	}

	public String getSex() {
		return mSex;
	}

	public String getUserData1() {
		return mUserData1;
	}

	public String getUserData2() {
		return mUserData2;
	}

	/**
	 * Returns true only when a picture string is stored and equals text exactly; a null text gives
	 * false.
	 */
	public boolean isPicChanged(String text) {
		if (mPIC == null)
			return false;
		return mPIC.equals(text);
	}

	public void setBirth(String birth) {
		mBirth = birth;
	}

	/**
	 * Null is ignored so the field keeps its previous value; setBirth, setSex and setQQ store null
	 * as given.
	 */
	public void setDeptInfo(String deptInfo) {
		if (deptInfo != null)
			mDeptInfo = deptInfo;
	}

	public void setEmail(String email) {
		if (email != null)
			mEmail = email;
	}

	public void setJobTitel(String jobTitel) {
		if (jobTitel != null)
			mJobTitel = jobTitel;
	}

	public void setMobile(String mobile) {
		if (mobile != null)
			mMobile = mobile;
	}

	public void setOPhone(String ophone) {
		if (ophone != null)
			mOPhone = ophone;
	}

	public void setPIC(String pIC) {
		if (pIC != null)
			mPIC = pIC;
	}

	public void setQQ(String qQ) {
		mQQ = qQ;
	}

	public void setSex(String sex) {
		mSex = sex;
	}

	/**
	 * Removes every double-quote character before storing, so the input "x" with its quotes is
	 * stored as x; null leaves the old value.
	 */
	public void setUserData1(String data) {
		if (data != null) {
			mUserData1 = data.replace("\"", "");
		}
	}

	public void setUserData2(String data) {
		if (data != null) {
			mUserData2 = data.replace("\"", "");
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mBirth);
		dest.writeString(this.mSex);
		dest.writeString(this.mMobile);
		dest.writeString(this.mJobTitel);
		dest.writeString(this.mDeptInfo);
		dest.writeString(this.mPIC);
		dest.writeString(this.mEmail);
		dest.writeString(this.mOPhone);
		dest.writeString(this.mUserData1);
		dest.writeString(this.mUserData2);
		dest.writeString(this.mQQ);
	}
}
