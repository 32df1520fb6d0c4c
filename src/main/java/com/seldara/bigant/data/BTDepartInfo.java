/*
 * Parses a department path of the form "/ViewID/deptID/.../deptID" into the top view ID and a list
 * of department IDs, which isExistView and isExistDepart then query.
 */
package com.seldara.bigant.data;

import java.util.ArrayList;
import java.util.List;

public class BTDepartInfo {
	
	private List mDepartList = new ArrayList();
	private String mTopViewID;
	
	public List getDepartList() {
		return mDepartList;
	}

	public String getViewID() {
		return mTopViewID;
	}
	
	public boolean isExistView(String viewID) {
		return viewID == null ? mTopViewID == null : viewID.equals(mTopViewID);
	}
	
	public boolean isExistDepart(String departID) {
		return mDepartList.contains(departID) ? true : false;
	}
	
	/**
	 * "/v1/d1/d2" gives view "v1" and list [d1, d2]; "/v1" sets only the view; null or "/" changes
	 * nothing. The list is appended to and never cleared, so repeated calls accumulate.
	 */
	public void parseData(String departData) {
		// departData格式  /ViewID/部门ID/.../部门ID
		if (departData == null || departData.length() <= 1) {
			return;
		}
		departData = departData.substring(1);
		if (!departData.contains("/")) {
			mTopViewID = departData;
			return;
		}
		int sIndex = departData.indexOf("/");
		mTopViewID = departData.substring(0, sIndex);
		departData = departData.substring(sIndex + 1);
		String[] departs = departData.split("/");
		for (String depart : departs) {
			mDepartList.add(depart);
		}
	}
}
