/*
 * Runs one audio/video call screen on top of the shared RTCClient and RTCInfo singletons.
 * startVideo lets the subclass build its layout, starts home-key and phone-call listeners, creates
 * the remote and local renderers and starts the audio manager. setGLSurfaceView then creates the
 * peer connection once the GL view is ready, so the renderers must already exist by then.
 * Peer-connection callbacks are mostly reposted to the UI thread: local SDP and ICE candidates are
 * wrapped as JSON and sent through RTCClient.sendMsg, and ICE connection moves the local preview
 * into a corner. By default the home key, a phone call and the stop broadcast each lead to exitAV,
 * the last through a dialog.
 */
package com.norravo.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

public abstract class RTCAVBaseActivity extends RTCActivity implements PeerConnectionClient.PeerConnectionEvents,
        RTCListener, RTCPhoneStateListener.HuOnPhoneStateListener {

    /**
     * Interval in milliseconds between stats callbacks, enabled once ICE connects.
     */
    private static final int STAT_CALLBACK_PERIOD = 1000;

    /**
     * Renderer layouts are in percent of the GL view, as VideoRendererGui expects. While
     * connecting, the local preview covers the whole view (0,0 to 100,100).
     */
    private static int LOCAL_X_CONNECTING = 0;
    private static int LOCAL_Y_CONNECTING = 0;
    private static int LOCAL_WIDTH_CONNECTING = 100;
    private static int LOCAL_HEIGHT_CONNECTING = 100;
    /**
     * Once connected, the local preview is a 25x25 box whose top-left is at (70,45), so it spans x
     * 70–95 and y 45–70. These are static, so values set through updateLocalPreviewPosition are
     * shared by every instance of the screen.
     */
    private static int LOCAL_X_CONNECTED = 70;
    private static int LOCAL_Y_CONNECTED = 45;
    private static int LOCAL_WIDTH_CONNECTED = 25;
    private static int LOCAL_HEIGHT_CONNECTED = 25;
    /**
     * The remote view keeps this one layout in both states; it is read at creation in startVideo
     * and again in updateVideoView.
     */
    private static int REMOTE_X = 0;
    private static int REMOTE_Y = 0;
    private static int REMOTE_WIDTH = 100;
    private static int REMOTE_HEIGHT = 100;

    protected String callerId;
    protected LinearLayout llRoot;
    protected GLSurfaceView videoView;
    VideoRenderer.Callbacks localRender;
    VideoRenderer.Callbacks remoteRender;
    private AppRTCAudioManager audioManager = null;
    /**
     * Guards showExitDialog so only one exit dialog is ever posted; onCreate resets it.
     */
    protected boolean isExit = false;
    private RTCHomeKeyObserver mHomeKeyObserver;

    private boolean cameraStarted = false;

    private RTCReceiver rtcReceiver;

    private RTCPhoneStateListener dualSimCardListener;

    /**
     * Set to SCALE_ASPECT_BALANCED in startVideo and used for the remote view and for the local
     * view while connecting.
     */
    protected RendererCommon.ScalingType scalingType;


    /**
     * Posted to the UI thread. The factory is built only when RTCClient has no client yet, with
     * video turned off when actionModel is 2. A new peer connection is then created on every call,
     * using the current renderers, so localRender and remoteRender must have been created by
     * startVideo first.
     */
    final void createPeerConnectionFactory() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RTCUtils.printInfo("createPeerConnectionFactory");
                if (RTCClient.getInstance().pcClient == null) {
                    RTCClient.getInstance().pcClient = PeerConnectionClient.getInstance();
                    RTCClient.getInstance().pcClient.setVideoCallEnabled(RTCInfo.getInstance().actionModel != 2);
                    RTCClient.getInstance().pcClient.createPeerConnectionFactory(RTCAVBaseActivity.this, null, RTCAVBaseActivity.this);
                }
                RTCClient.getInstance().pcClient.createPeerConnection(localRender, remoteRender);
            }
        });
    }

    /**
     * Throws a RuntimeException carrying msg when the condition is false, and otherwise does
     * nothing.
     */
    private static void abortUnless(boolean condition, String msg) {
        if (!condition) {
            throw new RuntimeException(msg);
        }
    }

    /**
     * Closes and clears the shared peer-connection client and the audio manager before finishing.
     * The result is RESULT_OK only when ICE connected and errCode is positive; for example,
     * iceConnected true with errCode 0 gives RESULT_CANCELED.
     */
    private void disconnect() {
        if (RTCClient.getInstance().pcClient != null) {
            RTCClient.getInstance().pcClient.close();
            RTCClient.getInstance().pcClient = null;
        }
        if (audioManager != null) {
            audioManager.close();
            audioManager = null;
        }
        if (RTCInfo.getInstance().iceConnected && RTCInfo.getInstance().errCode > 0) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    final void onAudioManagerChangedState() {
    }

    /**
     * isExit is set before the dialog is posted, so repeated stop broadcasts show it once. The
     * dialog cannot be dismissed by touching outside it, and its single button calls
     * exitAV(false).
     */
    private void showExitDialog() {
        if (!isExit) {
            isExit = true;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog dialog = new AlertDialog.Builder(RTCAVBaseActivity.this).setMessage("对方已退出视频通话!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            exitAV(false);
                        }
                    }).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
        }
    }

    /**
     * With actionModel 2 no layout changes are made, because that mode never attaches video
     * renderers. The local view switches between the full-screen connecting box and the corner box
     * according to iceConnected. Its mirror flag stays true in both.
     */
    private void updateVideoView() {
        RTCUtils.printInfo("updateVideoView");
        if (RTCInfo.getInstance().actionModel != 2) {
            VideoRendererGui.update(remoteRender, REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT, scalingType, false);
            if (RTCInfo.getInstance().iceConnected) {
                VideoRendererGui.update(localRender, LOCAL_X_CONNECTED, LOCAL_Y_CONNECTED, LOCAL_WIDTH_CONNECTED, LOCAL_HEIGHT_CONNECTED, RendererCommon.ScalingType.SCALE_ASPECT_FIT, true);
            } else {
                VideoRendererGui.update(localRender, LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING, scalingType, true);
            }
        }
        // Always applied, even for actionModel 2. With false, the mode becomes MODE_IN_CALL and
        // the speakerphone is turned off.
        setSpeakerOn(false);

    }

    protected void callConnected() {
        RTCUtils.printInfo("ice connected");
        // A null client means the call was already torn down by exitAV or disconnect, so the
        // layout and stats are left untouched.
        if (RTCClient.getInstance().pcClient == null) {
            RTCUtils.printErr("Call is connected in closed or error state");
            return;
        }
        updateVideoView();
        // Enable statistics callback.
        RTCClient.getInstance().pcClient.enableStatsEvents(true, STAT_CALLBACK_PERIOD);
    }

    /**
     * Called from startVideo straight after doSetContentView, before any renderers exist.
     */
    protected abstract void doAfterSetContentView();

    /**
     * Runs on the UI thread when the stop-call broadcast arrives. By default it shows the exit
     * dialog; subclasses may override it to leave differently.
     */
    protected void doExitCore() {
        showExitDialog();
    }

    protected abstract void doSetContentView();

    /**
     * Unregisters the receiver from onCreate if it is still registered. Teardown order is: drop the renderers,
     * disconnect and stop the client, release audio, stop the home-key listener, then finish.
     */
    protected void exitAV(boolean showChargeDialog) {
        if (showChargeDialog && !RTCInfo.getInstance().toID.isEmpty()) {
            boolean isRuning = RTCInfo.getInstance().isRuning;
        }
        if (rtcReceiver != null) {
            unregisterReceiver(rtcReceiver);
            rtcReceiver = null;
        }
        localRender = null;
        remoteRender = null;
        // The renderer fields are cleared before the client is shut down, so a later
        // createPeerConnectionFactory would pass null renderers.
        RTCClient.getInstance().disconnect();
        RTCClient.getInstance().stopRTC();
        if (audioManager != null) {
            audioManager.close();
            audioManager = null;
        }
        // Only stopped here; onDestroy does not stop the home-key observer.
        if (mHomeKeyObserver != null) {
            mHomeKeyObserver.stopListen();
        }
        finish();
    }

    @Override
    public void onAddRemoteStream(final MediaStream stream, int connectionId) {
        RTCUtils.printInfo("wjBaseMainActivity.onAddRemoteStream");

        // Marks the call as running. The home-key handler logs this flag.
        RTCInfo.getInstance().isRuning = true;

        // With actionModel 2 the remote video track is disabled, but it still receives a renderer
        // below. A stream without a video track gets no renderer.
        if (RTCInfo.getInstance().actionModel == 2) {
            if (stream.videoTracks.size() > 0) {
                stream.videoTracks.get(0).setEnabled(false);
            }
        }
        if (stream.videoTracks.size() > 0) {
            stream.videoTracks.get(0).addRenderer(new VideoRenderer(remoteRender));
        }
    }

    @Override
    public void onCallReady() {
        RTCUtils.printInfo("wjBaseMainActivity.onCallReady()");
        audioManager = AppRTCAudioManager.create(this, new Runnable() {
            @Override
            public void run() {
                onAudioManagerChangedState();
            }
        });
        RTCUtils.printInfo("Initializing the audio manager...");
        audioManager.init();
    }

    /**
     * Any non-idle phone state, ringing or off-hook, ends the video call with exitAV(true).
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            exitAV(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change forces landscape orientation again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RTCUtils.printInfo("wjBaseMainActivity.onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        isExit = false;

        // Publishes this activity as the current context in the shared RTCInfo state.
        RTCInfo.getInstance().curContext = this;

        // exitAV or onDestroy unregisters this receiver.
        rtcReceiver = new RTCReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(RTCConst.broadcastSysError);
        filter.addAction(RTCConst.broadcastStopCall);
        registerReceiver(rtcReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Covers the case where the activity is destroyed without exitAV having run.
        if (rtcReceiver != null) {
            unregisterReceiver(rtcReceiver);
            rtcReceiver = null;
        }
        // The phone-state listener started in startVideo is detached with LISTEN_NONE, so it no
        // longer calls onCallStateChanged on a dead activity.
        if (dualSimCardListener != null) {
            TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            manager.listen(dualSimCardListener, PhoneStateListener.LISTEN_NONE);
            dualSimCardListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onError(final String code, final JSONObject errMsg) {
        RTCUtils.printInfo("wjBaseMainActivity.onError:" + code);

        // Code "100" shows a message naming the peer from toName. Any other code is shown as a
        // generic failure with the code appended. No teardown happens here.
        if (code.equalsIgnoreCase("100")) {
            RTCUtils.showTextOnUIThread(this, "监控失败," + RTCInfo.getInstance().toName + "已经不在线");
        } else {
            RTCUtils.showTextOnUIThread(this, "操作失败," + code);
        }

        return;

    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        // Sends each candidate as
        // {"id":"onIceCandidate","candidate":{"sdpMLineIndex":..,"sdpMid":..,"candidate":<sdp>}}.
        // If JSON building fails, only the stack trace is printed and the candidate is not sent.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    RTCUtils.printInfo("peer.onIceCandidate()" + " " + candidate.sdp);
                    JSONObject rtcJsonInfo = new JSONObject();
                    JSONObject jsonInfo = new JSONObject();
                    jsonInfo.put("sdpMLineIndex", candidate.sdpMLineIndex);
                    jsonInfo.put("sdpMid", candidate.sdpMid);
                    jsonInfo.put("candidate", candidate.sdp);
                    rtcJsonInfo.put("id", "onIceCandidate");
                    rtcJsonInfo.put("candidate", jsonInfo);
                    RTCClient.getInstance().sendMsg(rtcJsonInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onIceConnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag must be set before callConnected, because updateVideoView reads it to
                // pick the corner layout for the local preview.
                RTCInfo.getInstance().iceConnected = true;
                callConnected();
            }
        });
    }

    @Override
    public void onIceDisconnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RTCUtils.printInfo("ICE disconnected");
                // Only the shared flag is cleared. The layout is not moved back, and the call is
                // not ended.
                RTCInfo.getInstance().iceConnected = false;
            }
        });
    }

    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject rtcJsonInfo2 = new JSONObject();
                    // The calling side sends a "call" from myID to toName; the called side sends an
                    // accepting incomingCallResponse.
                    if (RTCInfo.getInstance().isCaller) {
                        rtcJsonInfo2.put("id", "call");
                        rtcJsonInfo2.put("from", RTCInfo.getInstance().myID);
                        rtcJsonInfo2.put("to", RTCInfo.getInstance().toName);
                    } else {
                        rtcJsonInfo2.put("id", "incomingCallResponse");
                        rtcJsonInfo2.put("from", RTCInfo.getInstance().toName);
                        rtcJsonInfo2.put("callResponse", "accept");
                    }
                    // An SDP of type offer goes out under "sdpOffer"; any other type, such as an
                    // answer, goes out under "sdpAnswer". Both go in the same message as the call
                    // or incomingCallResponse fields.
                    if (sdp.type.canonicalForm().equalsIgnoreCase("offer")) {
                        String localSdp = sdp.description;
                        RTCUtils.printInfo("before sdp:" + localSdp);
                        RTCUtils.printInfo("after sdp:" + localSdp);
                        rtcJsonInfo2.put("sdpOffer", localSdp);
                    } else {
                        String localSdp = sdp.description;
                        RTCUtils.printInfo("before sdp:" + localSdp);
                        RTCUtils.printInfo("after sdp:" + localSdp);
                        rtcJsonInfo2.put("sdpAnswer", localSdp);
                    }
                    RTCClient.getInstance().sendMsg(rtcJsonInfo2);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onLocalStream(final MediaStream stream) {
        RTCUtils.printInfo("wjBaseMainActivity.onLocalStream");
        // Unless actionModel is 2, the stream is expected to have at least one video track, since
        // get(0) is called without a size check.
        if (RTCInfo.getInstance().actionModel != 2) {
            stream.videoTracks.get(0).addRenderer(new VideoRenderer(localRender));
        }
        // RTCClient is started only after the local stream exists.
        RTCClient.getInstance().start();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The GL view follows the activity lifecycle; it is null until setGLSurfaceView is called.
        if (videoView != null) {
            videoView.onPause();
        }
    }

    @Override
    public void onPeerConnectionClosed() {
    }

    /**
     * PeerConnectionEvents回调方法
     * -----------------------------------------------
     */
    @Override
    public void onPeerConnectionError(final String description) {
        RTCUtils.printInfo("error-----" + description);
    }

    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
        // Stats are enabled in callConnected, but each report is discarded here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onRemoveRemoteStream(final MediaStream stream, int connectionId) {
        RTCUtils.printInfo("wjBaseMainActivity.onRemoveRemoteStream");
        // Only the first video track is disposed. A toast then says the peer has left, but the
        // call is not torn down.
        if (stream.videoTracks.size() > 0) {
            stream.videoTracks.get(0).dispose();
        }
        RTCUtils.showTextOnUIThread(this, "对方已经退出视频");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.onResume();
        }
    }

    protected void setGLSurfaceView(GLSurfaceView videoView) {
        this.videoView = videoView;
        if (this.videoView != null) {
            // The callback creates the factory and peer connection once the view's GL context is
            // ready. Calling this with null only clears the field, so no connection is created.
            VideoRendererGui.setView(this.videoView, new Runnable() {
                @Override
                public void run() {
                    createPeerConnectionFactory();
                }
            });
        }
    }

    /**
     * 设置扬声器模式
     */
    public void setSpeakerOn(boolean value) {
        // If a wired headset is present, the mode is always MODE_IN_CALL. Otherwise value true
        // selects MODE_IN_COMMUNICATION. The first setSpeakerphoneOn reflects the headset state.
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        boolean isHeadsetPlugged = audioManager.isWiredHeadsetOn();
        audioManager.setMode(!isHeadsetPlugged && value ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(!isHeadsetPlugged);

        // On ECLAIR and later, this second call overrides the headset-based setting, so the
        // speakerphone ends up equal to value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            audioManager.setSpeakerphoneOn(value);
        } else {
            RTCUtils.printInfo("setSpeakerMode failture!");
        }
    }

    public void startVideo() {
        // Create UI controls.
        doSetContentView();
        doAfterSetContentView();

        // Pressing the home key ends the call through exitAV(true). A long press is only printed.
        mHomeKeyObserver = new RTCHomeKeyObserver(this);
        mHomeKeyObserver.setHomeKeyListener(new RTCHomeKeyObserver.OnHomeKeyListener() {

            public void onHomeKeyLongPressed() {
                System.out.println("----> onHomeKeyLongPressed");
            }

            public void onHomeKeyPressed() {
                RTCUtils.printInfo("mHomeKeyObserver wjInfo.getInstance().isRuning is " + RTCInfo.getInstance().isRuning);
                exitAV(true);
            }
        });
        mHomeKeyObserver.startListen();

        // Listens for phone call state so that an incoming or active phone call ends the video
        // call. onDestroy removes this listener.
        dualSimCardListener = new RTCPhoneStateListener();
        dualSimCardListener.setOnPhoneStateListener(this);

        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        manager.listen(dualSimCardListener, PhoneStateListener.LISTEN_CALL_STATE);

        Point displaySize = new Point();
        // The display size is read here but not used afterwards.
        getWindowManager().getDefaultDisplay().getSize(displaySize);
        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
        // The renderers are created before onCallReady and before the GL callback in
        // setGLSurfaceView can build the peer connection, which attaches streams to them.
        remoteRender = VideoRendererGui.create(REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT, scalingType, false);
        localRender = VideoRendererGui.create(LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING, scalingType, true);
        onCallReady();
    }

    /**
     * Takes effect the next time updateVideoView runs, for example when ICE connects.
     */
    protected void updateLocalPreviewPosition(int x, int y, int w, int h) {
        LOCAL_X_CONNECTED = x;
        LOCAL_Y_CONNECTED = y;
        LOCAL_WIDTH_CONNECTED = w;
        LOCAL_HEIGHT_CONNECTED = h;
    }

    /**
     * Must be called before startVideo to affect the remote view's first placement; later changes
     * apply at the next updateVideoView.
     */
    protected void updateRemotePreviewPosition(int x, int y, int w, int h) {
        REMOTE_X = x;
        REMOTE_Y = y;
        REMOTE_WIDTH = w;
        REMOTE_HEIGHT = h;
    }

    /**
     * Registered in onCreate for the system-error and stop-call actions. Only stop-call triggers
     * anything; other actions are just logged.
     */
    public class RTCReceiver extends BroadcastReceiver {
        final RTCAVBaseActivity activity;

        public RTCReceiver(RTCAVBaseActivity act) {
            super();
            this.activity = act;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            RTCUtils.printInfo("RTCBaseMainActivity.RTCReceiver:" + intent.getAction());

            if (intent.getAction().equalsIgnoreCase(RTCConst.broadcastStopCall)) {
                // onReceive runs on the main thread, but doExit is still posted through
                // runOnUiThread so that doExitCore runs on the UI thread.
                activity.runOnUiThread(activity.doExit);
            }

        }

    }

    /**
     * Shared runnable, so RTCReceiver and any other caller post the same exit action.
     */
    Runnable doExit = new Runnable() {
        public void run() {
            doExitCore();
        }
    };

}
