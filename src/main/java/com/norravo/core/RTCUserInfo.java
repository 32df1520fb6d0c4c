/*
 * Plain id and name pair stored in RTCUserInfoList.
 */
package com.norravo.core;

public class RTCUserInfo {
	public String id;
	public String name;
}
