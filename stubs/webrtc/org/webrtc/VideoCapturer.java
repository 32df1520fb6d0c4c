// Stand-in for WebRTC's camera capturer (org.webrtc; no camera here): which camera would be used
// and whether it would be capturing.
package org.webrtc;

public class VideoCapturer {
	public boolean frontFacing = true;
	public boolean capturing;

	public static VideoCapturer create() {
		return new VideoCapturer();
	}

	public void startCapture() {
		capturing = true;
	}

	public void switchCamera() {
		frontFacing = !frontFacing;
	}

	public void dispose() {
		capturing = false;
	}
}
