// Stand-in for the android-websockets client (a GitHub-only library): the members RTCClient calls,
// over org.java-websocket. Text sent before the connection opens goes out once it is open, after
// what the listener's onConnect sends; a second connect() is ignored.
package com.codebutler.android_websockets;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketClient {
	public interface Listener {
		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onDisconnect(int code, String reason);

		void onError(Exception error);
	}

	private final org.java_websocket.client.WebSocketClient socket;
	private final List<String> waiting = new ArrayList<String>();
	private boolean connecting, open;

	public WebSocketClient(URI uri, final Listener listener, List<BasicNameValuePair> extraHeaders) {
		Map<String, String> headers = new HashMap<String, String>();
		if (extraHeaders != null)
			for (BasicNameValuePair header : extraHeaders)
				headers.put(header.getName(), header.getValue());
		socket = new org.java_websocket.client.WebSocketClient(uri, headers) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				synchronized (WebSocketClient.this) {
					open = true;
					listener.onConnect();
					for (String text : waiting)
						send(text);
					waiting.clear();
				}
			}

			@Override
			public void onMessage(String message) {
				listener.onMessage(message);
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				listener.onMessage(data);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				synchronized (WebSocketClient.this) {
					open = false;
				}
				listener.onDisconnect(code, reason);
			}

			@Override
			public void onError(Exception error) {
				listener.onError(error);
			}
		};
	}

	public synchronized void connect() {
		if (!connecting) {
			connecting = true;
			socket.connect();
		}
	}

	public void disconnect() {
		socket.close();
	}

	public synchronized void send(String text) {
		if (open)
			socket.send(text);
		else
			waiting.add(text);
	}
}
