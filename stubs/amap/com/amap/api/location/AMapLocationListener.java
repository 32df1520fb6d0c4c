// Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves here:
// only the members the app calls, answered from Android's own LocationManager.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
