/*
 * Holds a j instance and implements b_2, passing itself to j.a together with getSvrAddr() in
 * connect. Of the b_2 callbacks, only onError acts: it forwards the error to
 * RTCClient.dispatchError, which reports CAN_NOT_CONN_SVR while not logged in. The others only
 * log. emit wraps one message in an Object array and attaches an a_2 whose ack logs each returned
 * argument.
 */
package com.norravo.core;

import b.a.a_2;
import b.a.b_2;
import b.a.j;
import b.a.k;

import java.net.MalformedURLException;

import org.json.JSONObject;

public class RTCSocketClient implements b_2 {
	private j socket = null;
	private RTCClient rtcClient = null;

	public RTCSocketClient(RTCClient cl) {
		socket = new j();
		rtcClient = cl;
	}

	public void connect() {

		try {
			socket.a(RTCInfo.getInstance().getSvrAddr(), this);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// The checked exception is rethrown as IllegalArgumentException with the cause kept,
			// so callers need no checked handling.
			throw new IllegalArgumentException("Malformed server address", e);
		}
	}

	public void disconnect() {
		socket.c();
	}

	public void emit(String event, Object message) {
		socket.a(event, new a_2() {
			@Override
			public void ack(Object... args) {
				RTCUtils.printInfo("Server acknowledges this package.");
				for (Object arg : args) {
					RTCUtils.printInfo(arg.toString());
				}
			}
		}, new Object[] { message });
	}

	public boolean isConnected() {
		return socket.e();
	}

	@Override
	public void on(String event, a_2 ack, Object... args) {
		RTCUtils.printInfo("on:" + event);

		// Only the first argument is logged; a null or empty args array is reported instead.
		if ((args != null) && (args.length > 0)) {
			RTCUtils.printInfo("args[0] is " + args[0].toString());
		} else {
			RTCUtils.printInfo("args is null");
		}

		if (ack != null) {
			RTCUtils.printInfo("ack is not null");
		}

		if (rtcClient == null) {
			RTCUtils.printInfo("rtcClient is null");
		}

	}

	@Override
	public void onConnect() {
		RTCUtils.printInfo("onConnect");
	}

	@Override
	public void onDisconnect() {
		RTCUtils.printInfo("onDisconnect");
	}

	@Override
	public void onError(k err) {
		RTCUtils.printInfo("onError:" + err.getMessage());
		err.printStackTrace();

		if (rtcClient != null) {
			rtcClient.dispatchError(err);

		} else {
			RTCUtils.printInfo("rtcClient is null");
		}
	}

	@Override
	public void onMessage(String data, a_2 ack) {
		RTCUtils.printInfo("onMessage: data is " + data);
	}

	@Override
	public void onMessage(JSONObject json, a_2 ack) {
		RTCUtils.printInfo("onMessage: json is " + json);
	}

}
