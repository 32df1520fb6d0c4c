// Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves here:
// only the members the app calls, answered from Android's own LocationManager.
package com.amap.api.location;

public class AMapLocation {
	private final int mErrorCode;
	private final String mErrorInfo;
	private final double mLatitude;
	private final double mLongitude;

	AMapLocation(int errorCode, String errorInfo, double latitude, double longitude) {
		mErrorCode = errorCode;
		mErrorInfo = errorInfo;
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorInfo() {
		return mErrorInfo;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
