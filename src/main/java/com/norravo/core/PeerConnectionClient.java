/*
 * Serves one call at a time through the single shared instance. The order of calls is:
 * createPeerConnectionFactory, then setVideoCallEnabled if needed, then createPeerConnection, then
 * createOffer. The SDP observer sets each created offer as the local description and hands it to
 * the events object once it is set. The signalling side then passes the answer to
 * setRemoteDescription, which releases the queued remote candidates. close disposes the
 * connection, capturer and factory and clears the per-call fields, so the next call has to start
 * again from createPeerConnectionFactory.
 */
package com.norravo.core;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.AudioTrack;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

/**
 * The call's peer connection. The local stream carries the microphone and, for a video call, the
 * camera; offers always ask for the other side's audio and video (an audio call disables the remote
 * video track). Every side sends offers and the signalling server answers them. Remote candidates
 * wait until the answer is set. The events object is the call screen, which also hears of the
 * streams as an RTCListener. After close() the same client serves the next call.
 */
public class PeerConnectionClient {

	/**
	 * Callbacks to the call screen: onLocalDescription comes from onSetSuccess, the ICE events
	 * from PCObserver, errors from reportError, and stats from the timer's own thread rather than
	 * the caller's.
	 */
	public interface PeerConnectionEvents {
		void onLocalDescription(SessionDescription sdp);

		void onIceCandidate(IceCandidate candidate);

		void onIceConnected();

		void onIceDisconnected();

		void onPeerConnectionClosed();

		void onPeerConnectionError(String description);

		void onPeerConnectionStatsReady(StatsReport[] reports);
	}

	/**
	 * Created eagerly and never replaced, so fields left over from one call are still there in the
	 * next unless close resets them.
	 */
	private static final PeerConnectionClient instance = new PeerConnectionClient();

	private final PCObserver pcObserver = new PCObserver();
	private final SDPObserver sdpObserver = new SDPObserver();
	private PeerConnectionFactory factory;
	private PeerConnection peerConnection;
	private PeerConnectionEvents events;
	/**
	 * Read only inside createPeerConnection, so a change made after that call does not alter the
	 * current local stream.
	 */
	private boolean videoCallEnabled = true;
	private VideoCapturer videoCapturer;
	private AudioTrack localAudioTrack;
	private VideoTrack localVideoTrack;
	/**
	 * Holds the offer between onCreateSuccess and onSetSuccess, which needs it to hand the
	 * description to the events object.
	 */
	private SessionDescription localSdp;
	/**
	 * Non-null from createPeerConnection until the answer is applied. While it is non-null,
	 * incoming candidates wait here; once it is null they go straight to the connection.
	 */
	private List<IceCandidate> queuedRemoteCandidates;
	private Timer statsTimer;

	public static PeerConnectionClient getInstance() {
		return instance;
	}

	public void setVideoCallEnabled(boolean videoCallEnabled) {
		this.videoCallEnabled = videoCallEnabled;
	}

	/** The caller gives no parameters; events must also be an RTCListener. */
	public void createPeerConnectionFactory(Context context, Object parameters, PeerConnectionEvents events) {
		this.events = events;
		factory = new PeerConnectionFactory();
	}

	/** The renderers are the screen's: it attaches them to the tracks it is given. */
	public void createPeerConnection(VideoRenderer.Callbacks localRender, VideoRenderer.Callbacks remoteRender) {
		// close disposes the factory and sets it to null, so each call needs
		// createPeerConnectionFactory again or it ends up here with an error.
		if (factory == null) {
			reportError("The peer connection factory is not created.");
			return;
		}
		// A fresh queue for each connection, so candidates that arrive before the answer is set
		// are held rather than added early.
		queuedRemoteCandidates = new LinkedList<IceCandidate>();
		peerConnection = factory.createPeerConnection(RTCInfo.getInstance().getIceServers(), pcObserver);
		MediaStream localStream = factory.createLocalMediaStream("ARDAMS");
		localAudioTrack = factory.createAudioTrack("ARDAMSa0");
		localStream.addTrack(localAudioTrack);
		// On an audio call videoCapturer and localVideoTrack stay null, so startCamera,
		// switchCamera and setVideo do nothing.
		if (videoCallEnabled) {
			videoCapturer = VideoCapturer.create();
			localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoCapturer);
			localStream.addTrack(localVideoTrack);
		}
		peerConnection.addStream(localStream);
		((RTCListener) events).onLocalStream(localStream);
	}

	public void createOffer() {
		if (peerConnection == null)
			return;
		MediaConstraints constraints = new MediaConstraints();
		constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
		constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
		// The result arrives in sdpObserver.onCreateSuccess, or in onCreateFailure, which reports
		// an error.
		peerConnection.createOffer(sdpObserver, constraints);
	}

	public void setRemoteDescription(SessionDescription sdp) {
		if (peerConnection != null)
			peerConnection.setRemoteDescription(sdpObserver, sdp);
	}

	public void addRemoteIceCandidate(IceCandidate candidate) {
		if (peerConnection == null)
			return;
		// After close both this queue and peerConnection are null, so the check above returns
		// first and a late candidate is dropped.
		if (queuedRemoteCandidates != null)
			queuedRemoteCandidates.add(candidate);
		else
			peerConnection.addIceCandidate(candidate);
	}

	public void setVideoEnabled(boolean enable) {
		setVideo(enable);
	}

	public void startCamera() {
		if (videoCapturer != null)
			videoCapturer.startCapture();
	}

	public void setAudio(boolean enable) {
		if (localAudioTrack != null)
			localAudioTrack.setEnabled(enable);
	}

	public void setVideo(boolean enable) {
		if (localVideoTrack != null)
			localVideoTrack.setEnabled(enable);
	}

	public void switchCamera() {
		if (videoCapturer != null)
			videoCapturer.switchCamera();
	}

	/**
	 * Any running timer is cancelled first, so repeated calls never leave two timers running.
	 * Timer.schedule rejects a period of 0 or less, so periodMs must be positive when enable is
	 * true. close passes (false, 0), which only cancels.
	 */
	public void enableStatsEvents(boolean enable, int periodMs) {
		if (statsTimer != null) {
			statsTimer.cancel();
			statsTimer = null;
		}
		if (enable) {
			// A daemon timer, so it does not keep the process alive.
			statsTimer = new Timer("PeerConnectionStats", true);
			statsTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Copies the field once so that a close on another thread between the check
					// and getStats cannot turn it into a null call.
					PeerConnection connection = peerConnection;
					if (connection != null)
						events.onPeerConnectionStatsReady(connection.getStats());
				}
			}, 0, periodMs);
		}
	}

	public void close() {
		// Stats stop first, and the factory is disposed last, after the connection and capturer it
		// created.
		enableStatsEvents(false, 0);
		if (peerConnection != null) {
			peerConnection.dispose();
			peerConnection = null;
		}
		if (videoCapturer != null) {
			videoCapturer.dispose();
			videoCapturer = null;
		}
		localAudioTrack = null;
		localVideoTrack = null;
		localSdp = null;
		queuedRemoteCandidates = null;
		if (factory != null) {
			factory.dispose();
			factory = null;
		}
		// The events field is not cleared, so onPeerConnectionClosed fires even when no connection
		// was open, and later errors still reach the same screen.
		if (events != null)
			events.onPeerConnectionClosed();
	}

	private void reportError(String description) {
		RTCUtils.printErr(description);
		if (events != null)
			events.onPeerConnectionError(description);
	}

	private class PCObserver implements PeerConnection.Observer {
		@Override
		public void onIceCandidate(IceCandidate candidate) {
			events.onIceCandidate(candidate);
		}

		@Override
		public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
			// All other ICE states are ignored.
			if (state == PeerConnection.IceConnectionState.CONNECTED)
				events.onIceConnected();
			else if (state == PeerConnection.IceConnectionState.DISCONNECTED)
				events.onIceDisconnected();
			else if (state == PeerConnection.IceConnectionState.FAILED)
				reportError("ICE connection failed.");
		}

		/**
		 * Every remote stream is passed on with index 0.
		 */
		@Override
		public void onAddStream(MediaStream stream) {
			((RTCListener) events).onAddRemoteStream(stream, 0);
		}

		@Override
		public void onRemoveStream(MediaStream stream) {
			((RTCListener) events).onRemoveRemoteStream(stream, 0);
		}
	}

	private class SDPObserver implements SdpObserver {
		@Override
		public void onCreateSuccess(SessionDescription sdp) {
			localSdp = sdp;
			// Setting the local description leads to onSetSuccess, which sends the offer out.
			peerConnection.setLocalDescription(sdpObserver, sdp);
		}

		/** The offer goes out once it is set; once the answer is set, the waiting candidates are added. */
		@Override
		public void onSetSuccess() {
			if (peerConnection.getRemoteDescription() == null) {
				events.onLocalDescription(localSdp);
			} else if (queuedRemoteCandidates != null) {
				for (IceCandidate candidate : queuedRemoteCandidates)
					peerConnection.addIceCandidate(candidate);
				// Cleared after the flush so that later candidates go straight to the connection
				// through addRemoteIceCandidate.
				queuedRemoteCandidates = null;
			}
		}

		@Override
		public void onCreateFailure(String error) {
			// Both failure paths go through reportError, which logs the message and then passes it
			// on to the events object.
			reportError("createSDP error: " + error);
		}

		@Override
		public void onSetFailure(String error) {
			reportError("setSDP error: " + error);
		}
	}
}
