// Stand-in for WebRTC's org.webrtc (its Android natives cannot load here): a sink for a track's
// frames; no frames exist here.
package org.webrtc;

public class VideoRenderer {
	public interface Callbacks {
	}

	public final Callbacks callbacks;

	public VideoRenderer(Callbacks callbacks) {
		this.callbacks = callbacks;
	}
}
