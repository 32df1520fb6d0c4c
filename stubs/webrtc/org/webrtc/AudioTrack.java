// Stand-in for WebRTC's org.webrtc (its Android natives cannot load here): an audio track.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
	AudioTrack(String id) {
		super(id);
	}
}
