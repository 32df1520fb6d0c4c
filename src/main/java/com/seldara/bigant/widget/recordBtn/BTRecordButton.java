/*
 * A push-to-talk button driven by its own touch events. A press prepares and starts the recorder
 * given through setAudioRecord, which must be set before the first touch. Release stops the
 * recorder and then either passes the file path to the listener or deletes the file. A recording
 * is dropped if the finger ended more than the button's height above the press point, if it lasted
 * under a second, or if the gesture was cancelled.
 */
package com.seldara.bigant.widget.recordBtn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.seldara.bigant.R;
import com.seldara.bigant.data.sound.BTAudioRecorder;

/**
 * 按住录音、松开发送、上滑取消的语音按钮
 */
public class BTRecordButton extends Button {

	public interface IAudioRecordListener {
		void onRecordFinished(String filePath);
	}

	private static final int MIN_RECORD_TIME = 1000;

	private BTAudioRecorder mAudioRecorder;
	private IAudioRecordListener mListener;
	private long mStartTime;
	private float mDownY;
	private boolean mCanceled;

	public BTRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.chat_record_by_press);
	}

	public void setAudioRecord(BTAudioRecorder recorder) {
		mAudioRecorder = recorder;
	}

	public void setRecordListener(IAudioRecordListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mCanceled = false;
			mStartTime = System.currentTimeMillis();
			setText(R.string.chat_record_cancel_slip_up);
			mAudioRecorder.prepare();
			mAudioRecorder.start();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Re-evaluated on every move, so sliding back down before release restores sending.
			mCanceled = mDownY - event.getY() > getHeight();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mAudioRecorder.stop();
			setText(R.string.chat_record_by_press);
			boolean tooShort = System.currentTimeMillis() - mStartTime < MIN_RECORD_TIME;
			if (mCanceled || tooShort || event.getAction() == MotionEvent.ACTION_CANCEL) {
				mAudioRecorder.deleteOldFile();
			} else if (mListener != null) {
				mListener.onRecordFinished(mAudioRecorder.getFilePath());
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
