// Stand-in for WebRTC's org.webrtc (its Android natives cannot load here): a video track and the
// renderers it would draw into.
package org.webrtc;

import java.util.LinkedList;

public class VideoTrack extends MediaStreamTrack {
	public final LinkedList<VideoRenderer> renderers = new LinkedList<VideoRenderer>();

	VideoTrack(String id) {
		super(id);
	}

	public void addRenderer(VideoRenderer renderer) {
		renderers.add(renderer);
	}

	@Override
	public void dispose() {
		renderers.clear();
		super.dispose();
	}
}
