package com.norravo.core;

import org.a.g;
import org.a.h;

public class RTCPacketUtils {
	public RTCPacketUtils() {
	}

	public static h buildLoginPacket(String token) {

		h json = null;

		try {

			json = new h();
			
			json.c("id", "register");
			json.c("name", RTCInfo.getInstance().myID);

			RTCUtils.printInfo("packet content:" + json.toString());

		} catch (g e) {
			e.printStackTrace();
			json = null;
		}

		return json;

	}
}
