// Stand-in for WebRTC's GL renderer (org.webrtc; no GL here): nothing is drawn. setView gives the
// view a renderer that draws nothing and runs its callback once the UI thread is free, as the GL
// surface would be ready by then; each renderer keeps the place (percent of the view) it is given.
package org.webrtc;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRendererGui {
	public static class YuvImageRenderer implements VideoRenderer.Callbacks {
		public int x, y, width, height;
		public RendererCommon.ScalingType scalingType;
		public boolean mirror;
	}

	public static void setView(GLSurfaceView view, Runnable onSurfaceReady) {
		view.setRenderer(new GLSurfaceView.Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
			}

			public void onDrawFrame(GL10 gl) {
			}
		});
		view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		new Handler(Looper.getMainLooper()).post(onSurfaceReady);
	}

	public static YuvImageRenderer create(int x, int y, int width, int height, RendererCommon.ScalingType scalingType, boolean mirror) {
		YuvImageRenderer renderer = new YuvImageRenderer();
		update(renderer, x, y, width, height, scalingType, mirror);
		return renderer;
	}

	public static void update(VideoRenderer.Callbacks renderer, int x, int y, int width, int height, RendererCommon.ScalingType scalingType,
			boolean mirror) {
		YuvImageRenderer place = (YuvImageRenderer) renderer;
		place.x = x;
		place.y = y;
		place.width = width;
		place.height = height;
		place.scalingType = scalingType;
		place.mirror = mirror;
	}
}
