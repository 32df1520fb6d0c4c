// Stand-in for the call SDK's one-to-one signalling server (WebSocket /one2one, JSON messages by
// "id"). Users register by name; a call goes to the named user as incomingCall, and the called
// side's incomingCallResponse is paired with the call, whichever of the two comes first. As a media
// server would, it answers each side's offer (callResponse to the calling side, startCommunication
// to the called side), hands ICE candidates on to the peer as iceCandidate once the two are paired,
// and ends the call for the peer with stopCommunication when one side stops or leaves.
package stubserver;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

class CallServer extends WebSocketServer {
	private final Map<String, WebSocket> users = new HashMap<>();
	private final Map<WebSocket, String> names = new HashMap<>();
	private final Map<WebSocket, WebSocket> peers = new HashMap<>();
	/** Waiting calls and accepting responses, by the calling user's name. */
	private final Map<String, JSONObject> calls = new HashMap<>(), responses = new HashMap<>();
	private final Map<WebSocket, List<Object>> candidates = new HashMap<>();
	private final CountDownLatch started = new CountDownLatch(1);
	/** Not the server itself: WebSocketServer.stop() holds that while it waits for the threads that call in here. */
	private final Object lock = new Object();

	CallServer(InetSocketAddress address) throws InterruptedException {
		super(address);
		setReuseAddr(true);
		start();
		started.await();
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		synchronized (lock) {
			message(conn, text);
		}
	}

	private void message(WebSocket conn, String text) {
		try {
			JSONObject message = new JSONObject(text);
			String me = names.get(conn);
			switch (message.getString("id")) {
			case "register": {
				String name = message.optString("name");
				WebSocket other = users.get(name);
				boolean taken = other != null && other != conn && other.isOpen();
				if (!name.isEmpty() && !taken) {
					users.put(name, conn);
					names.put(conn, name);
				}
				send(conn, new JSONObject().put("id", "registerResponse").put("response", name.isEmpty() || taken ? "rejected" : "accepted"));
				break;
			}
			case "call": {
				String to = message.getString("to");
				if (me == null || users.get(to) == null) {
					send(conn, new JSONObject().put("id", "callResponse").put("response", "rejected: user '" + to + "' is not registered"));
					break;
				}
				calls.put(me, message);
				if (responses.containsKey(me) && to.equals(responses.get(me).getString("to")))
					pair(me);
				else
					send(users.get(to), new JSONObject().put("id", "incomingCall").put("from", me));
				break;
			}
			case "incomingCallResponse": {
				String from = message.getString("from");
				if (!"accept".equals(message.optString("callResponse"))) {
					calls.remove(from);
					send(users.get(from), new JSONObject().put("id", "callResponse").put("response", "rejected"));
					break;
				}
				responses.put(from, message.put("to", me));
				if (calls.containsKey(from) && calls.get(from).getString("to").equals(me))
					pair(from);
				break;
			}
			case "onIceCandidate": {
				WebSocket peer = peers.get(conn);
				if (peer == null)
					candidates.computeIfAbsent(conn, c -> new ArrayList<>()).add(message.get("candidate"));
				else
					send(peer, new JSONObject().put("id", "iceCandidate").put("candidate", message.get("candidate")));
				break;
			}
			case "stop":
				stop(conn);
				break;
			}
		} catch (JSONException e) {
			send(conn, "{\"id\":\"error\",\"message\":" + JSONObject.quote(e.getMessage()) + "}");
		}
	}

	private void pair(String caller) throws JSONException {
		JSONObject call = calls.remove(caller), response = responses.remove(caller);
		WebSocket calling = users.get(caller), called = users.get(call.getString("to"));
		peers.put(calling, called);
		peers.put(called, calling);
		send(calling, new JSONObject().put("id", "callResponse").put("response", "accepted").put("sdpAnswer", answer(call.getString("sdpOffer"))));
		send(called, new JSONObject().put("id", "startCommunication").put("sdpAnswer", answer(response.getString("sdpOffer"))));
		for (WebSocket side : new WebSocket[] { calling, called })
			for (Object candidate : candidates.getOrDefault(side, List.of()))
				send(peers.get(side), new JSONObject().put("id", "iceCandidate").put("candidate", candidate));
		candidates.remove(calling);
		candidates.remove(called);
	}

	/** The media server's answer: the same media lines, sending what the offer asks for. */
	private static String answer(String offer) {
		StringBuilder sdp = new StringBuilder();
		for (String line : offer.split("\r\n")) {
			if (line.startsWith("o="))
				line = "o=- 1 1 IN IP4 127.0.0.1";
			else if (line.equals("a=recvonly"))
				line = "a=sendonly";
			else if (line.equals("a=sendonly"))
				line = "a=recvonly";
			sdp.append(line).append("\r\n");
		}
		return sdp.toString();
	}

	private void stop(WebSocket conn) {
		String me = names.get(conn);
		calls.remove(me);
		responses.values().removeIf(r -> me != null && me.equals(r.optString("to")));
		candidates.remove(conn);
		WebSocket peer = peers.remove(conn);
		if (peer != null) {
			peers.remove(peer);
			send(peer, "{\"id\":\"stopCommunication\"}");
		}
	}

	private static void send(WebSocket conn, Object message) {
		if (conn != null && conn.isOpen())
			conn.send(message.toString());
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		synchronized (lock) {
			stop(conn);
			String name = names.remove(conn);
			if (name != null && users.get(name) == conn)
				users.remove(name);
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null)
			started.countDown();
	}
}
