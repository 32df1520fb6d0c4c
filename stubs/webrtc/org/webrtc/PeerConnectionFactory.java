// Stand-in for WebRTC's factory (org.webrtc; its Android natives cannot load here): makes the
// stand-in peer connections, streams and tracks.
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {
	public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, PeerConnection.Observer observer) {
		return new PeerConnection(observer);
	}

	public MediaStream createLocalMediaStream(String label) {
		return new MediaStream(label);
	}

	public AudioTrack createAudioTrack(String id) {
		return new AudioTrack(id);
	}

	/** The capturer starts with the track. */
	public VideoTrack createVideoTrack(String id, VideoCapturer capturer) {
		capturer.startCapture();
		return new VideoTrack(id);
	}

	public void dispose() {
	}
}
