// Stand-in for WebRTC's peer connection (org.webrtc; its Android natives cannot load here). It writes
// and reads SDP, reports one host candidate per media line of its own description and, once both
// descriptions are set, a connected ICE state and the stream of what the other side sends. No media
// flows and no address is contacted.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class PeerConnection {
	public static class IceServer {
		public final String uri, username, password;

		public IceServer(String uri) {
			this(uri, "", "");
		}

		public IceServer(String uri, String username, String password) {
			this.uri = uri;
			this.username = username;
			this.password = password;
		}
	}

	public enum IceConnectionState {
		NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
	}

	public interface Observer {
		void onIceCandidate(IceCandidate candidate);

		void onIceConnectionChange(IceConnectionState state);

		void onAddStream(MediaStream stream);

		void onRemoveStream(MediaStream stream);
	}

	private final Observer observer;
	private final List<MediaStream> localStreams = new LinkedList<MediaStream>();
	public final List<IceCandidate> remoteCandidates = new LinkedList<IceCandidate>();
	private SessionDescription local, remote;
	private IceConnectionState state = IceConnectionState.NEW;

	PeerConnection(Observer observer) {
		this.observer = observer;
	}

	public void addStream(MediaStream stream) {
		localStreams.add(stream);
	}

	/** An m-line for each kind that is sent or asked for: sendrecv, sendonly or recvonly. */
	public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
		if (state == IceConnectionState.CLOSED) {
			sdpObserver.onCreateFailure("closed");
			return;
		}
		StringBuilder sdp = new StringBuilder("v=0\r\no=- " + Math.abs(UUID.randomUUID().getLeastSignificantBits()) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
		for (String kind : new String[] { "audio", "video" }) {
			boolean send = false;
			for (MediaStream stream : localStreams)
				send |= !(kind.equals("audio") ? stream.audioTracks : stream.videoTracks).isEmpty();
			boolean receive = constraints.isTrue(kind.equals("audio") ? "OfferToReceiveAudio" : "OfferToReceiveVideo");
			if (send || receive)
				sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:").append(kind).append("\r\na=")
						.append(send && receive ? "sendrecv" : send ? "sendonly" : "recvonly").append("\r\n");
		}
		// The offer is handed back at once and carries no codecs, ICE credentials or fingerprint,
		// unlike WebRTC, which builds a full SDP and reports it later from its signaling thread.
		sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
	}

	public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
		local = sdp;
		sdpObserver.onSetSuccess();
		int index = 0;
		for (String line : sdp.description.split("\r\n"))
			if (line.startsWith("a=mid:"))
				observer.onIceCandidate(new IceCandidate(line.substring(6), index++, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"));
		connectIfReady();
	}

	public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
		if (!sdp.description.startsWith("v=0")) {
			sdpObserver.onSetFailure("not an SDP");
			return;
		}
		remote = sdp;
		sdpObserver.onSetSuccess();
		connectIfReady();
	}

	public SessionDescription getRemoteDescription() {
		return remote;
	}

	public boolean addIceCandidate(IceCandidate candidate) {
		// The candidate is stored even with no remote description and is never used, whereas
		// WebRTC returns false until a remote description is set.
		return remoteCandidates.add(candidate);
	}

	/** No media flows, so there is nothing to report. */
	public StatsReport[] getStats() {
		return new StatsReport[0];
	}

	public void dispose() {
		state = IceConnectionState.CLOSED;
		observer.onIceConnectionChange(state);
	}

	private void connectIfReady() {
		if (local == null || remote == null || state != IceConnectionState.NEW)
			return;
		MediaStream stream = new MediaStream("remote");
		String kind = null;
		for (String line : remote.description.split("\r\n")) {
			if (line.startsWith("m="))
				kind = line.substring(2, line.indexOf(' '));
			else if (line.equals("a=sendrecv") || line.equals("a=sendonly")) {
				if ("audio".equals(kind))
					stream.addTrack(new AudioTrack("remote-audio"));
				else if ("video".equals(kind))
					stream.addTrack(new VideoTrack("remote-video"));
			}
		}
		observer.onIceConnectionChange(state = IceConnectionState.CHECKING);
		if (!stream.audioTracks.isEmpty() || !stream.videoTracks.isEmpty())
			observer.onAddStream(stream);
		observer.onIceConnectionChange(state = IceConnectionState.CONNECTED);
	}
}
