package com.norravo.core;

import android.content.Context;

/**
 * The call SDK's entry for the call screen: starts a call on the calling or the called side through
 * RTCClient, and passes the camera, microphone and video switches to the call that runs.
 */
public class RTCSdk {

	public interface CallStateUIListener {
		void calling();

		void callee();

		void called();
	}

	private static RTCSdk mInstance = null;

	public static RTCSdk getInstance() {
		if (mInstance == null) {
			mInstance = new RTCSdk();
		}
		return mInstance;
	}

	public void caller(Context context, String myID, String toName, boolean audioOnly) {
		RTCClient.getInstance().caller(context, myID, toName, audioOnly);
	}

	public void callee(Context context, String myID, String toName) {
		RTCClient.getInstance().callee(context, myID, toName);
	}

	public void switchCamera() {
		if (RTCClient.getInstance().pcClient != null) {
			RTCClient.getInstance().switchCamera();
		}
	}

	public void setAudio(boolean micOn) {
		if (RTCClient.getInstance().pcClient != null) {
			RTCClient.getInstance().setAudio(micOn);
		}
	}

	public void setVideo(boolean videoOn) {
		if (RTCClient.getInstance().pcClient != null) {
			RTCClient.getInstance().setVideo(videoOn);
		}
	}
}
