/*
 * Drives the signaling side of a WebRTC call over a WebSocket. caller() or callee() stores the
 * role and ids in the RTCInfo singleton and then connects. On connect the listener sends the
 * register packet, and each text frame reaches dispatchMessage, which routes it by its JSON id to
 * login handling, pcClient or context broadcasts. pcClient is never assigned in this class, so it
 * must be set before start, setAudio, setVideo or switchCamera are called.
 */
package com.norravo.core;

import static com.norravo.core.RTCUtils.printInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import b.a.k;

import com.codebutler.android_websockets.WebSocketClient;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.message.BasicNameValuePair;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.VideoRenderer;

public class RTCClient {

	private static RTCClient mInstance = null;

	private WebSocketClient wsClient;

	/**
	 * Notified on the UI thread after registration is accepted: calling() on the caller side and
	 * callee() otherwise. doCall calls called() directly.
	 */
	RTCSdk.CallStateUIListener mCallStateUIListener;
	// 登录回调
	private RTCLoginCallback loginCallback = null;
	public PeerConnectionClient pcClient = null;

	private VideoRenderer.Callbacks localRender;
	private VideoRenderer.Callbacks remoteRender;

	public boolean iceConnected = false;

	private RTCClient() {

	}

	/**
	 * Stores errCode_LoginFailture (100) in RTCInfo before broadcasting broadcastSysError, so
	 * receivers read errCode to tell a login failure from a socket error (101).
	 */
	private void doLoginFailture() {
		RTCInfo.getInstance().errCode = RTCConst.errCode_LoginFailture;
		Intent intent = new Intent();
		intent.setAction(RTCConst.broadcastSysError);
		RTCInfo.getInstance().curContext.sendBroadcast(intent);
	}

	/**
	 * The cast requires curContext to be an Activity; posting to its UI thread lets the listener
	 * touch views even though this is reached from a WebSocket callback.
	 */
	private void doLoginSuccess() {
		RTCInfo.getInstance().isLogined = true;
		Activity activity = (Activity) RTCInfo.getInstance().curContext;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCallStateUIListener != null) {
					if (RTCInfo.getInstance().isCaller) {
						mCallStateUIListener.calling();
					} else
						mCallStateUIListener.callee();
				}
			}
		});

	}

	/**
	 * Only reached while no call is running; the broadcast is sent from the UI thread.
	 */
	private void doReceivedIncomingCall() {
		Activity activity = (Activity) RTCInfo.getInstance().curContext;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setAction(RTCConst.broadcastIncomingCall);
				RTCInfo.getInstance().curContext.sendBroadcast(intent);
			}
		});
	}

	/**
	 * Used both for a stopCommunication message and for a rejected callResponse.
	 */
	private void doReceivedStopCall() {
		Activity activity = (Activity) RTCInfo.getInstance().curContext;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setAction(RTCConst.broadcastStopCall);
				RTCInfo.getInstance().curContext.sendBroadcast(intent);
			}
		});
	}

	public static RTCClient getInstance() {

		if (mInstance == null) {
			mInstance = new RTCClient();
		}

		return mInstance;
	}

	/**
	 * Connects to RTCInfo.svrUrl with an extra Cookie header; URI.create throws
	 * IllegalArgumentException on a malformed URL. Login is not sent here but from the listener's
	 * onConnect.
	 */
	private void initWebsocket() {
		List<BasicNameValuePair> extraHeaders = Arrays
				.asList(new BasicNameValuePair("Cookie", "session=abcd"));

		wsClient = new WebSocketClient(
				URI.create(RTCInfo.getInstance().svrUrl), new WebSocketListerner(), extraHeaders);
		wsClient.connect();
	}

	/**
	 * A description or candidate that arrives before pcClient exists is logged and dropped.
	 */
	private void onRemoteDescription(final SessionDescription sdp) {
		if (pcClient == null) {
			printInfo("Received remote SDP for non-initilized peer connection.");
			return;
		}
		pcClient.setRemoteDescription(sdp);
	}

	private void onRemoteIceCandidate(final IceCandidate candidate) {
		if (pcClient == null) {
			printInfo("Received ICE candidate for non-initilized peer connection.");
			return;
		}
		pcClient.addRemoteIceCandidate(candidate);
	}

	private void startAV() {
		pcClient.createOffer();
	}

	/**
	 * Video is enabled only for actionModelAV (1); the camera is started in every mode.
	 */
	private void startLocalDevice() {
		pcClient.setVideoEnabled(RTCInfo.getInstance().actionModel == RTCConst.actionModelAV);
		pcClient.startCamera();
	}

	/**
	 * toID and toName both receive toName. actionModel is left unchanged, so the callee uses
	 * whatever mode reset or an earlier call set.
	 */
	public void callee(Context context, String myID, String toName) {
		RTCInfo.getInstance().isCaller = false;
		RTCInfo.getInstance().myID = myID;
		RTCInfo.getInstance().toID = RTCInfo.getInstance().toName = toName;
		RTCInfo.getInstance().curContext = context;

		getInstance().connect();
	}

	public void caller(Context context, String myID, String toName,
			boolean isAudioOnly) {
		RTCInfo.getInstance().isCaller = true;
		RTCInfo.getInstance().actionModel = isAudioOnly ? RTCConst.actionModelOnlyAudio
				: RTCConst.actionModelAV;
		RTCInfo.getInstance().myID = myID;
		RTCInfo.getInstance().toID = RTCInfo.getInstance().toName = toName;
		RTCInfo.getInstance().curContext = context;

		getInstance().connect();
	}

	public void connect() {
		initWebsocket();
	}

	/**
	 * wsClient is null afterwards, so login and sendMsg need connect first.
	 */
	public void disconnect() {
		wsClient.disconnect();
		wsClient = null;
	}

	/**
	 * Reports CAN_NOT_CONN_SVR (3000) only before login succeeds; loginCallback must already be
	 * set through setLoginCallback.
	 */
	public void dispatchError(k err) {
		if (!RTCInfo.getInstance().isLogined) {
			loginCallback.onLoginFailture(RTCConst.CAN_NOT_CONN_SVR);
		}
	}

	/**
	 * Ids match case-insensitively, and unknown ids are ignored. A missing field or bad JSON
	 * throws JSONException, which is logged and drops the whole message. Example:
	 * {"id":"callResponse","response":"rejected"} ends in doReceivedStopCall.
	 */
	public void dispatchMessage(String data) {

		try {
			JSONObject json = new JSONObject(data);

			String id = json.getString("id");

			if (id.equalsIgnoreCase("incomingcall")) {
				String from = json.getString("from");

				if (RTCInfo.getInstance().isRuning) {
					printInfo("give up message from " + from
							+ ". beacause i am running!");

				} else {
					doReceivedIncomingCall();
				}
			} else if (id.equalsIgnoreCase("iceCandidate")) {
				JSONObject candidate = json.getJSONObject("candidate");
				IceCandidate candid = new IceCandidate(
						candidate.getString("sdpMid"),
						candidate.getInt("sdpMLineIndex"),
						candidate.getString("candidate"));
				onRemoteIceCandidate(candid);
			} else if (id.equalsIgnoreCase("registerResponse")) {

				String response = json.getString("response");

				if (response.equalsIgnoreCase("accepted")) {
					doLoginSuccess();
				} else {
					doLoginFailture();
				}
			} else if (id.equalsIgnoreCase("stopCommunication")) {

				doReceivedStopCall();
			} else if (id.equalsIgnoreCase("startCommunication")) {
				// startCommunication and an accepted callResponse both carry the remote answer SDP
				// in sdpAnswer.
				SessionDescription desp = new SessionDescription(
						SessionDescription.Type.fromCanonicalForm("answer"),
						json.getString("sdpAnswer"));
				onRemoteDescription(desp);
			}else if (id.equalsIgnoreCase("callResponse")) {

				String response = json.getString("response");

				if (response.equalsIgnoreCase("accepted")) {
					SessionDescription desp = new SessionDescription(
							SessionDescription.Type.fromCanonicalForm("answer"),
							json.getString("sdpAnswer"));
					onRemoteDescription(desp);
				} else if (response.equalsIgnoreCase("rejected")) {
					doReceivedStopCall();
				} else {
					printInfo(json.getString("response"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only records the media mode and notifies called(); nothing is sent and no peer connection is
	 * started.
	 */
	public void doCall(boolean isAudioOnly) {

		RTCInfo.getInstance().actionModel = isAudioOnly ? RTCConst.actionModelOnlyAudio
				: RTCConst.actionModelAV;

		if (mCallStateUIListener != null) {
			mCallStateUIListener.called();
		}

	}

	/**
	 * The packet holds only id and name; myPhoneInfo is passed as the token, which
	 * buildLoginPacket does not use.
	 */
	public void login() {
		JSONObject packet = RTCPacketUtils.buildLoginPacket(RTCInfo.getInstance().myPhoneInfo);
		wsClient.send(packet.toString());
	}

	public void sendBye() {
		JSONObject packet = new JSONObject();
		try {
			packet.put("id", "stop");
			sendMsg(packet);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void sendMsg(JSONObject msg) {
		printInfo("sendMsg:" + msg.toString());
		wsClient.send(msg.toString());
	}

	public void setAudio(boolean on) {

		pcClient.setAudio(on);

	}

	public void setCallStateUIListener(
			RTCSdk.CallStateUIListener mCallStateUIListener) {
		this.mCallStateUIListener = mCallStateUIListener;
	}

	public void setLoginCallback(RTCLoginCallback callback) {
		loginCallback = callback;
	}

	public void setVideo(boolean on) {

		pcClient.setVideo(on);
	}

	/**
	 * Creates the offer; the answer later arrives through startCommunication or callResponse.
	 */
	public void start() {
		startAV();
	}

	/**
	 * Tolerates a null pcClient and always clears isRuning.
	 */
	public void stopRTC() {
		if (pcClient != null) {
			pcClient.close();
			pcClient = null;
		}
		RTCInfo.getInstance().isRuning = false;
	}

	public void switchCamera() {

		pcClient.switchCamera();
	}

	/**
	 * Text frames go to dispatchMessage and binary frames are only logged. Errors store
	 * errCode_SocketException (101) and broadcast broadcastSysError.
	 */
	public class WebSocketListerner implements WebSocketClient.Listener {
		@Override
		public void onConnect() {
			printInfo("WebSocketClientHandler.onConnect");
			RTCClient.getInstance().login();
		}

		@Override
		public void onMessage(String actualdata) {
			printInfo("WebSocketClientHandler.onMessage:"
					+ actualdata);
			RTCClient.getInstance().dispatchMessage(actualdata);
		}

		@Override
		public void onMessage(byte[] data) {
			int len = (data != null) ? data.length : 0;
			printInfo("WebSocketClientHandler.onConnect:dataLen is "
					+ String.valueOf(len));
		}

		@Override
		public void onDisconnect(int code, String reason) {
			printInfo("WebSocketClientHandler.onDisconnect:"
					+ reason);
		}

		@Override
		public void onError(Exception error) {
			printInfo("WebSocketClientHandler.onError:"
					+ error.getMessage());
			RTCInfo.getInstance().errCode = RTCConst.errCode_SocketException;
			Intent intent = new Intent();
			intent.setAction(RTCConst.broadcastSysError);
			RTCInfo.getInstance().curContext.sendBroadcast(intent);
		}
	}

}
