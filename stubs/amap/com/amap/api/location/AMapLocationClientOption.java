// Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves here:
// only the members the app calls, answered from Android's own LocationManager.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

	AMapLocationMode mMode = AMapLocationMode.Hight_Accuracy;
	boolean mOnceLocation;
	long mInterval = 2000;

	public void setLocationMode(AMapLocationMode mode) {
		mMode = mode;
	}

	public void setNeedAddress(boolean needAddress) {
	}

	public void setOnceLocation(boolean once) {
		mOnceLocation = once;
	}

	public void setWifiActiveScan(boolean scan) {
	}

	public void setMockEnable(boolean enable) {
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}
}
