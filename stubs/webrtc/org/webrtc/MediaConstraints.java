// Stand-in for WebRTC's org.webrtc (its Android natives cannot load here): options of an offer.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {
	public static class KeyValuePair {
		final String key, value;

		public KeyValuePair(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	public final List<KeyValuePair> mandatory = new LinkedList<KeyValuePair>();

	boolean isTrue(String key) {
		for (KeyValuePair pair : mandatory)
			if (pair.key.equals(key))
				return "true".equals(pair.value);
		return false;
	}
}
