// Stand-in for WebRTC's org.webrtc (its Android natives cannot load here): results of SDP steps.
package org.webrtc;

public interface SdpObserver {
	void onCreateSuccess(SessionDescription sdp);

	void onSetSuccess();

	void onCreateFailure(String error);

	void onSetFailure(String error);
}
