/*
 * ArrayList of users with lookups by name and by index. Name matching ignores case and returns the
 * first match, so removeUser removes only the first user with that name.
 */
package com.norravo.core;

import java.util.ArrayList;

public class RTCUserInfoList extends ArrayList<RTCUserInfo> {

	public RTCUserInfoList() {
		super();

	}

	public void AddUser(String id, String name) {

		RTCUserInfo newUser = new RTCUserInfo();
		newUser.id = id;
		newUser.name = name;
		this.add(newUser);
	}
	
	public RTCUserInfo GetUser(String name) {
		RTCUserInfo ret = null;

		for (int i = 0; i < this.size(); i++) {
			RTCUserInfo cur = (RTCUserInfo) this.get(i);

			if (cur.name.equalsIgnoreCase(name)) {
				ret = cur;

				break;
			}
		}

		return ret;
	}

	/**
	 * An index at or past the end returns null; a negative index still reaches get and throws.
	 */
	public RTCUserInfo getUser(int index) {
		RTCUserInfo user = null;
		
		if (this.size() > index) {
			user = (RTCUserInfo)this.get(index);
		}
		return user;
	}
	
	public void removeAll() {
		this.clear();
	}

	public void removeUser(String name) {
		RTCUserInfo user = GetUser(name);
		if (user != null) {
			this.remove(user);
		}
	}
}
