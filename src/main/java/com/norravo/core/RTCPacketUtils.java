/*
 * Builds the register packet sent after the socket connects, with id "register" and RTCInfo.myID
 * as name. The token argument is not used, and null is returned if a put throws.
 */
package com.norravo.core;

import org.json.JSONException;
import org.json.JSONObject;

public class RTCPacketUtils {
	public RTCPacketUtils() {
	}

	public static JSONObject buildLoginPacket(String token) {

		JSONObject json = null;

		try {

			json = new JSONObject();
			
			json.put("id", "register");
			json.put("name", RTCInfo.getInstance().myID);

			RTCUtils.printInfo("packet content:" + json.toString());

		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}

		return json;

	}
}
