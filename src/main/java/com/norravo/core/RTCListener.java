/*
 * Callback contract for call readiness, errors, and local or remote media streams; remote stream
 * events carry an endPoint index.
 */
package com.norravo.core;

import org.json.JSONObject;
import org.webrtc.MediaStream;

public interface RTCListener {
	void onCallReady();

	void onError(String error, JSONObject data);

	void onLocalStream(MediaStream stream);

	void onAddRemoteStream(MediaStream stream, int endPoint);

	void onRemoveRemoteStream(MediaStream stream, int endPoint);
}
