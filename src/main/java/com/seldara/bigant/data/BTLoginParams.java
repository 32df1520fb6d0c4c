/*
 * Plain holder for the values sent with a login request; every field is public and starts empty or
 * zero.
 */
package com.seldara.bigant.data;

/************************************************************************
描 述：登录参数信息
************************************************************************/
public class BTLoginParams {
	public String mAccount = "";
	public String mPassword = "";
	public String mPwdType = "";
	public String mLoginFlag = "";
	public String mDeviceID = "";
	public int mVersion = 0;
}
