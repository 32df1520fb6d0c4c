// Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves here:
// only the members the app calls, answered from Android's own LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class AMapLocationClient {
	private final Context mContext;
	private AMapLocationListener mListener;
	private boolean mStarted;

	public AMapLocationClient(Context context) {
		mContext = context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		mListener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
	}

	/** Reports the newest fix any provider has, or error 12 when there is none. */
	public void startLocation() {
		mStarted = true;
		Location best = null;
		try {
			LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			}
		} catch (SecurityException e) {
			best = null;
		}
		if (mListener != null && mStarted) {
			mListener.onLocationChanged(best == null
					? new AMapLocation(12, "no location available", 0, 0)
					: new AMapLocation(0, "success", best.getLatitude(), best.getLongitude()));
		}
	}

	public void stopLocation() {
		mStarted = false;
	}

	public void onDestroy() {
		mStarted = false;
		mListener = null;
	}
}
