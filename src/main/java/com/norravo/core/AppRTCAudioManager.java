package com.norravo.core;

import android.content.Context;
import android.media.AudioManager;

/**
 * The device's audio during a call: init keeps the audio mode, speaker and microphone state and
 * switches to communication mode with the microphone on; close puts them back.
 */
public class AppRTCAudioManager {
	private final AudioManager audioManager;
	private final Runnable onStateChange;
	private boolean initialized;
	private int savedMode;
	private boolean savedSpeakerOn, savedMicrophoneMute;

	private AppRTCAudioManager(Context context, Runnable onStateChange) {
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.onStateChange = onStateChange;
	}

	public static AppRTCAudioManager create(Context context, Runnable onStateChange) {
		return new AppRTCAudioManager(context, onStateChange);
	}

	public void init() {
		if (initialized)
			return;
		savedMode = audioManager.getMode();
		savedSpeakerOn = audioManager.isSpeakerphoneOn();
		savedMicrophoneMute = audioManager.isMicrophoneMute();
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.setMicrophoneMute(false);
		initialized = true;
		onStateChange.run();
	}

	public void close() {
		if (!initialized)
			return;
		audioManager.setSpeakerphoneOn(savedSpeakerOn);
		audioManager.setMicrophoneMute(savedMicrophoneMute);
		audioManager.setMode(savedMode);
		initialized = false;
	}
}
