/*
 * Plain holder for the six string fields of a document login result. It has getters and setters
 * only, with no validation and no defaults, so each field stays null until something sets it.
 */
package com.seldara.bigant.data;

public class BTDocLoginInfo {

	private String mSerVerFlag;
	private String mUser;
	private String mUserName;
	private String mUserID;
	private String mRoles;
	private String mDbtype;

	
	public String getDbtype() {
		return mDbtype;
	}
	public String getRoles() {
		return mRoles;
	}
	public String getSerVerFlag() {
		return mSerVerFlag;
	}
	public String getUser() {
		return mUser;
	}
	public String getUserID() {
		return mUserID;
	}
	public String getUserName() {
		return mUserName;
	}
	public void setDbtype(String dbtype) {
		mDbtype = dbtype;
	}
	public void setRoles(String roles) {
		mRoles = roles;
	}
	public void setSerVerFlag(String serVerFlag) {
		mSerVerFlag = serVerFlag;
	}
	public void setUser(String user) {
		mUser = user;
	}
	public void setUserID(String userID) {
		mUserID = userID;
	}
	public void setUserName(String userName) {
		mUserName = userName;
	}
}
