/*
 * Exercises the audio and video call screen from the called side. setUp connects the calling
 * user's socket and collects what it receives, then logs the main user in. Helpers send call
 * messages over that IM connection and register the caller with the WebSocket signalling server.
 * The tests follow the order the code needs: the call message opens the screen, the user accepts
 * or refuses, and only then does the caller place the signalling call with an SDP offer. Hanging
 * up is checked on both the IM channel and the signalling channel.
 */
package com.seldara.bigant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.norravo.core.RTCInfo;
import com.seldara.bigant.R;
import com.seldara.bigant.StandIn;
import com.seldara.bigant.data.CTalkCommand;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.net.URI;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BigAntAVCallTest {
	private StandIn standIn;
	private Socket bob;
	private List<CTalkCommand> bobGets;
	/**
	 * There is one GUID per test instance, and every call message and expected reply carries it
	 * after the action, as in AudioRet;1;{guid}.
	 */
	private final String callGuid = "{" + UUID.randomUUID() + "}";

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn();
		// The caller connects and starts collecting before the main user logs in, so no reply
		// addressed to it is missed.
		bob = standIn.connect("bob", "bob123");
		bobGets = StandIn.receive(bob);
		standIn.logIn("alice", "alice123", new Intent[1]);
		StandIn.settle();
	}

	@After
	public void tearDown() throws Exception {
		bob.close();
		standIn.stop();
	}

	/** Bob's client sends alice a call message (type 10086). */
	private void bobSends(String action) throws Exception {
		// The action and the GUID are joined by a semicolon, for example AudioReq;{guid}, and the
		// result is sent both as Subject and as the body.
		String content = action + ";" + callGuid;
		StandIn.command(bob, "MSG", new String[] { "alice@corp" }, "Content-Type", "Text/Text", "Subject", content, "msgtype", "10086",
				"MsgID", "{" + UUID.randomUUID() + "}", "", content);
	}

	private boolean bobReceived(String content) {
		// A reply counts as received once an RCM command carrying exactly this content is in the
		// collected list.
		return StandIn.received(bobGets, "RCM", content) != null;
	}

	/** A call from bob rings on alice's side: the service opens the call screen as the called side. */
	private BigAntAVCall incomingCall(String request, int status) throws Exception {
		bobSends(request);
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so each poll keeps only the call
		// screen's intent and drops any other activity started before it.
		assertTrue(StandIn.waitFor(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(BigAntAVCall.class.getName()))
				started[0] = next;
			return started[0] != null;
		}));
		// getIntExtra returns 0 when Status is absent, so this assertion also proves the extra was
		// set.
		assertEquals(status, started[0].getIntExtra("Status", 0));
		BigAntAVCall call = Robolectric.buildActivity(BigAntAVCall.class, started[0]).setup().get();
		TextView name = (TextView) call.findViewById(R.id.user_name);
		// The caller's display name is filled in asynchronously, so the test polls for it instead
		// of reading it once.
		assertTrue(StandIn.waitFor(() -> name.getText().toString().equals("Bob Li")));
		assertEquals(View.VISIBLE, call.findViewById(R.id.dialog_called_layout).getVisibility());
		return call;
	}

	private BigAntAVCall incomingAudioCall() throws Exception {
		return incomingCall("AudioReq", BigAntAVCall.STATUS_AUDIO_CALLED);
	}

	/** Bob places the signalling call with his offer; alice's answer (sent when she accepted) pairs with it. */
	private static WebSocketClient bobCallsThrough(List<JSONObject> bobSignals, String offer) throws Exception {
		// The call frame is sent only after registerResponse has arrived.
		WebSocketClient bobSocket = signalling(bobSignals);
		assertTrue(StandIn.waitFor(() -> find(bobSignals, "registerResponse") != null));
		bobSocket.send(new JSONObject().put("id", "call").put("from", "bob@corp").put("to", "alice@corp").put("sdpOffer", offer).toString());
		assertTrue(StandIn.waitFor(() -> find(bobSignals, "callResponse") != null));
		assertEquals("accepted", find(bobSignals, "callResponse").getString("response"));
		return bobSocket;
	}

	/** Bob's side of the signalling server: registers and collects what the server sends him. */
	private static WebSocketClient signalling(List<JSONObject> got) throws Exception {
		// The address is read from the RTCInfo singleton, so the socket connects to the same
		// signalling server the app uses.
		WebSocketClient socket = new WebSocketClient(URI.create("ws://" + RTCInfo.getInstance().svrIP + ":" + RTCInfo.getInstance().svrPort + "/one2one")) {
			public void onOpen(ServerHandshake handshake) {
				// Registration is sent from onOpen, so it is the first frame on the socket.
				send("{\"id\":\"register\",\"name\":\"bob@corp\"}");
			}

			public void onMessage(String message) {
				try {
					// Each text frame is parsed as JSON and appended. This runs on the socket's
					// thread while find reads the list from the test thread, which is why callers
					// pass a CopyOnWriteArrayList.
					got.add(new JSONObject(message));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception ex) {
			}
		};
		// connectBlocking waits for the handshake and returns false if it fails, which fails the
		// test at once.
		assertTrue(socket.connectBlocking());
		return socket;
	}

	/**
	 * Returns the first collected message whose id equals the given id, or null when none has
	 * arrived yet.
	 */
	private static JSONObject find(List<JSONObject> got, String id) {
		for (JSONObject message : got)
			if (message.optString("id").equals(id))
				return message;
		return null;
	}

	@Test
	public void acceptedCallConnectsThroughTheSignallingServerAndHangingUpEndsItOnBothChannels() throws Exception {
		BigAntAVCall call = incomingAudioCall();

		call.findViewById(R.id.av_call_listen).performClick();
		// Accepting must send AudioRet with 1 to the caller and hide the ringing layout.
		assertTrue(StandIn.waitFor(() -> bobReceived("AudioRet;1;" + callGuid)));
		assertEquals(View.GONE, call.findViewById(R.id.dialog_called_layout).getVisibility());

		List<JSONObject> bobSignals = new CopyOnWriteArrayList<>();
		// This offer has a single sendrecv audio section.
		WebSocketClient bobSocket = bobCallsThrough(bobSignals, "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:audio\r\na=sendrecv\r\n");
		// An iceCandidate frame reaching the caller shows that the called side has started media
		// negotiation.
		assertTrue(StandIn.waitFor(() -> find(bobSignals, "iceCandidate") != null));
		TextView timer = (TextView) call.findViewById(R.id.dialog_top_text);
		// The top text turning into a pair of two-digit numbers such as 00:03 shows that the call
		// screen considers the call connected.
		assertTrue(StandIn.waitFor(() -> timer.getText().toString().matches("\\d\\d:\\d\\d")));

		call.findViewById(R.id.dialog_av_hangup).performClick();
		// A single hangup must reach both channels: AVEnd over IM and stopCommunication from the
		// signalling server.
		assertTrue(StandIn.waitFor(() -> bobReceived("AVEnd;" + callGuid) && find(bobSignals, "stopCommunication") != null));
		assertTrue(call.isFinishing());
		bobSocket.close();
	}

	@Test
	public void refusingACallAnswersAudioRetZeroAndClosesTheScreen() throws Exception {
		BigAntAVCall call = incomingAudioCall();

		// Refusing must reply AudioRet with 0 and finish the screen.
		call.findViewById(R.id.av_call_refuse).performClick();
		assertTrue(StandIn.waitFor(() -> bobReceived("AudioRet;0;" + callGuid)));
		assertTrue(call.isFinishing());
	}

	@Test
	public void theOtherSideHangingUpShowsItAndClosesTheScreen() throws Exception {
		BigAntAVCall call = incomingAudioCall();
		call.findViewById(R.id.av_call_listen).performClick();
		assertTrue(StandIn.waitFor(() -> bobReceived("AudioRet;1;" + callGuid)));
		List<JSONObject> bobSignals = new CopyOnWriteArrayList<>();
		WebSocketClient bobSocket = bobCallsThrough(bobSignals, "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:audio\r\na=sendrecv\r\n");

		// bob hangs up: the signalling stop, then the IM message
		bobSocket.send("{\"id\":\"stop\"}");
		// The signalling stop alone is enough to raise the alert whose message is checked next.
		assertTrue(StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		assertEquals("\u5bf9\u65b9\u5df2\u9000\u51fa\u89c6\u9891\u901a\u8bdd!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The IM AVEnd that follows finishes the screen and leaves a toast.
		bobSends("AVEnd");
		assertTrue(StandIn.waitFor(call::isFinishing));
		assertEquals("\u5bf9\u65b9\u5df2\u6302\u65ad", ShadowToast.getTextOfLatestToast());
		bobSocket.close();
	}

	@Test
	public void videoCallShowsTheVideoAndSwitchesSpeakerMicrophoneAndVideo() throws Exception {
		// A VideoReq rings with STATUS_VIDEO_CALLED, and accepting it answers VideoRet instead of
		// AudioRet.
		BigAntAVCall call = incomingCall("VideoReq", BigAntAVCall.STATUS_VIDEO_CALLED);
		call.findViewById(R.id.av_call_listen).performClick();
		assertTrue(StandIn.waitFor(() -> bobReceived("VideoRet;1;" + callGuid)));
		List<JSONObject> bobSignals = new CopyOnWriteArrayList<>();
		// This offer adds a video section after the audio one.
		WebSocketClient bobSocket = bobCallsThrough(bobSignals,
				"v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:audio\r\na=sendrecv\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:video\r\na=sendrecv\r\n");
		// The test waits for RTCInfo.isRuning before checking that the video view and the camera
		// switch are visible.
		assertTrue(StandIn.waitFor(() -> RTCInfo.getInstance().isRuning));
		assertEquals(View.VISIBLE, call.findViewById(R.id.dialog_video_view).getVisibility());
		assertEquals(View.VISIBLE, call.findViewById(R.id.dialog_av_camera_switch).getVisibility());

		AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
		// The speakerphone starts off, and one click of the speaker button turns it on.
		assertFalse(audio.isSpeakerphoneOn());
		call.findViewById(R.id.dialog_speaker).performClick();
		assertTrue(audio.isSpeakerphoneOn());
		call.findViewById(R.id.dialog_mic).performClick();
		// The mic and video buttons show their state through the top compound drawable, which must
		// switch to the off icons.
		assertEquals(R.drawable.icon_dialog_mic_off, topImage(call, R.id.dialog_mic));
		call.findViewById(R.id.dialog_video).performClick();
		assertEquals(R.drawable.icon_dialog_video_off, topImage(call, R.id.dialog_video));
		// The camera switch has no asserted effect; the hangup that follows must still send
		// stopCommunication.
		call.findViewById(R.id.dialog_av_camera_switch).performClick();

		call.findViewById(R.id.dialog_av_hangup).performClick();
		assertTrue(StandIn.waitFor(() -> find(bobSignals, "stopCommunication") != null));
		bobSocket.close();
	}

	/**
	 * Index 1 of getCompoundDrawables is the drawable above the text; its shadow reports which
	 * resource id created it.
	 */
	private static int topImage(BigAntAVCall call, int button) {
		return shadowOf(((TextView) call.findViewById(button)).getCompoundDrawables()[1]).getCreatedFromResId();
	}
}
