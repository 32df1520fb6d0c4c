/*
 * Plays short app sounds from the assets folder. doInit loads five clips into a SoundPool and maps
 * each SOUND_ constant to the sound ID that load returns. play and playAVCall look up that ID and
 * do nothing until doInit has succeeded. PlaySoundFile plays a single asset through its own
 * MediaPlayer instead.
 */
package com.seldara.bigant.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.io.IOException;

public class BigAntSoundHelper {

	SoundPool mSound = null;
	SparseIntArray mAudios = new SparseIntArray();

	public static final int SOUND_LOGIN = 0;
	public static final int SOUND_NEW_MSG = 1;
	public static final int SOUND_ERROR = 2;
	public static final int SOUND_ONLINE = 3;
	public static final int SOUND_AV_PLAY = 4;

	public void PlaySoundFile(String filePath, Context context){
		MediaPlayer player = new MediaPlayer();
		try {
			player.reset();
			// 若是play一个不存在的文件会导致Exception,需要捕获并处理
			AssetFileDescriptor afd = context.getAssets().openFd(filePath);
			if (afd != null) {
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				// prepare blocks until the player is ready, so start can follow directly.
				player.prepare();
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The player is released here unless it is playing; a playing player is released
			// when playback completes.
			if(player != null){
				if(!player.isPlaying()){
					player.release();
				}
			}
		}
	}
	public boolean doInit(Context context) {
		try {
			// Allows up to 10 sounds at once on the system stream.
			mSound = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);

			AssetFileDescriptor descriptor = context.getAssets().openFd(
					"audio/NewMsg.mp3");
			if (descriptor != null) {
				// Priority 1 is passed to load, and the returned ID is what play needs later.
				int result = mSound.load(descriptor, 1);
				mAudios.put(SOUND_NEW_MSG, result);
				descriptor.close();
			}

			descriptor = context.getAssets().openFd("audio/Login.mp3");
			if (descriptor != null) {
				int result = mSound.load(descriptor, 1);
				mAudios.put(SOUND_LOGIN, result);
				descriptor.close();
			}

			descriptor = context.getAssets().openFd("audio/Error.mp3");
			if (descriptor != null) {
				int result = mSound.load(descriptor, 1);
				mAudios.put(SOUND_ERROR, result);
				descriptor.close();
			}

			descriptor = context.getAssets().openFd("audio/Online.mp3");
			if (descriptor != null) {
				int result = mSound.load(descriptor, 1);
				mAudios.put(SOUND_ONLINE, result);
				descriptor.close();
			}

			descriptor = context.getAssets().openFd("audio/AvCall.mp3");
			if (descriptor != null) {
				int result = mSound.load(descriptor, 1);
				mAudios.put(SOUND_AV_PLAY, result);
				descriptor.close();
			}

			mInitialized = true;
		} catch (IOException ex) {
			// An IOException on any clip skips the clips after it and reports failure, though
			// clips loaded earlier stay in the pool.
			mInitialized = false;
			ex.printStackTrace();
		}

		return mInitialized;
	}

	boolean mInitialized = false;

	/**
	 * True only after a doInit run that hit no IOException.
	 */
	public boolean isValid() {
		return mInitialized && mSound != null;
	}

	public void play(int audioID) {
		if (!isValid())
			return;

		Integer result = mAudios.get(audioID);
		if (result == null)
			return;

		// Plays at full volume on both channels, priority 0, once (loop 0) and at normal rate.
		mSound.play(result, 1.0f, 1.0f, 0, 0, 1.0f);
	}

	public void playAVCall() {
		if (!isValid())
			return;

		Integer result = mAudios.get(SOUND_AV_PLAY);
		if (result == null)
			return;

		// Loops until stopped
		mSound.play(result, 1.0f, 1.0f, 0, -1, 1.0f);
	}

	public void stopAll() {
		if (isValid()) {
			// Passes each index from 0 up to the map size to SoundPool.stop, then releases the
			// pool; calling doInit again creates a new pool.
			for (Integer i = 0; i < mAudios.size(); ++i) {
				mSound.stop(i);
			}
			mSound.release();
		}
	}
}
