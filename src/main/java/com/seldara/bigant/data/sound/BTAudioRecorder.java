/*
 * Records microphone audio as AAC into a timestamp-named file under the recorder folder. prepare()
 * must run first: it creates the MediaRecorder and sets the file name that start(), getFilePath()
 * and deleteOldFile() rely on. start() and stop() share the isRecording flag under the object
 * lock, and stop() releases the recorder, so each new recording needs another prepare().
 */
package com.seldara.bigant.data.sound;

import android.media.MediaRecorder;
import android.text.format.DateFormat;

import com.seldara.bigant.utilites.BTStaticPath;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class BTAudioRecorder {
	private boolean isRecording = false;
	private String fileName;
	private MediaRecorder recorder;
	
	public void deleteOldFile(){
		File file = new File(fileName);
		file.delete();
	}
	
	/**
	 * Returns 0 while not recording; otherwise it returns the peak amplitude that MediaRecorder
	 * reports since the previous call.
	 */
	public double getAmplitude(){
		return isRecording?recorder.getMaxAmplitude():0;
	}
	
	public String getFilePath(){
		return fileName;
	}
	
	public void prepare(){
		recorder = new MediaRecorder();
		String time = DateFormat.format("yyyyMMdd_kkmmss", Calendar.getInstance(Locale.getDefault())) + ".m4a";
		fileName = BTStaticPath.RECORDER_FOLDER + time;
		recorder.setOutputFile(fileName);
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				
	}
	
	public synchronized void start(){
		if(!isRecording){
			try {
				recorder.prepare();
				recorder.start();
				isRecording = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public synchronized void stop(){
		try {
			if(isRecording){
				try {
					recorder.stop();
				} finally {
					recorder.release();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			isRecording = false;
		}
	}
}
