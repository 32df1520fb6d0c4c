// Stand-in for WebRTC's org.webrtc (its Android natives cannot load here): a track that can be
// switched on and off; no media flows through it.
package org.webrtc;

public class MediaStreamTrack {
	private final String id;
	private boolean enabled = true;
	private boolean disposed;

	MediaStreamTrack(String id) {
		this.id = id;
	}

	public String id() {
		return id;
	}

	public boolean enabled() {
		return enabled;
	}

	/** False once the track is disposed. */
	public boolean setEnabled(boolean enable) {
		if (disposed)
			return false;
		enabled = enable;
		return true;
	}

	public void dispose() {
		disposed = true;
		enabled = false;
	}
}
