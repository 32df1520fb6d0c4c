// Stand-in for WebRTC's org.webrtc (its Android natives cannot load here): how video fills its place.
package org.webrtc;

public class RendererCommon {
	public enum ScalingType {
		SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED
	}
}
