/*
 * Checks that the chat list adapter plays voice clips on the voice-call stream while earphone mode
 * is on. After the BigAntEarPhoneSet switch is clicked off, the same clip must play on the music
 * stream.
 */
package com.seldara.bigant.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;

import com.seldara.bigant.R;
import com.seldara.bigant.ui.BigAntEarPhoneSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BTChatListAdapterTest {
	@Test
	public void voicePlaybackIsOnTheEarpieceInEarphoneModeAndOnTheSpeakerWithout() {
		Application app = RuntimeEnvironment.getApplication();
		// The adapter gets an empty message list and nulls, which is enough for playMusic here.
		BTChatListAdapter adapter = new BTChatListAdapter(app, new ArrayList(), null, "alice@corp", null);
		BigAntEarPhoneSet earphone = Robolectric.buildActivity(BigAntEarPhoneSet.class).setup().get();
		// earphone mode is on until switched off
		adapter.playMusic("voice.amr", null, false);
		// Reads the adapter's mMediaPlayer field directly; Robolectric's shadow reports the stream
		// type that was set on it.
		assertEquals(AudioManager.STREAM_VOICE_CALL, shadowOf(adapter.mMediaPlayer).getTheAudioStreamType());
		// Stopping first makes the next playMusic set up playback again under the new mode.
		adapter.stopMusic();
		earphone.findViewById(R.id.earphoneswitch).performClick();
		adapter.playMusic("voice.amr", null, false);
		assertEquals(AudioManager.STREAM_MUSIC, shadowOf(adapter.mMediaPlayer).getTheAudioStreamType());
	}
}
