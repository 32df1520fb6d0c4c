/*
 * Records camera video into a timestamped .3gp file and returns its file URI to the caller. On
 * creation it opens the camera in a background task that lists the camera's supported video sizes,
 * and at once asks the user to pick a resolution. If no size list exists by then, the choices come
 * from the device's standard CamcorderProfile levels instead. Confirming a choice configures
 * MediaRecorder and starts a thread that ticks once a second; each tick updates the elapsed time,
 * and after three seconds stopping is allowed. The stop button, the back key and onDestroy each
 * release the recorder and the camera, and isStopRecord tells the ticking thread to end.
 */
package com.seldara.bigant.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seldara.bigant.R;
import com.seldara.bigant.utilites.BTStaticPath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BigantRecorderVideoActivity extends BigAntBaseActivity implements View.OnClickListener
{
    private MediaRecorder mediaRecorder;
    private SurfaceView videoPre;
    private File videoFile;
    private String videoSavePath = BTStaticPath.RECORDER_VIDEO_FOLDER;
    Camera camera;
    Button stopRecorder;
    TextView videoTime;
    
    long startTime;
    /**
     * Set when recording ends by any path; the ticking thread polls it to leave its loop, and
     * onDestroy uses it to skip a second release.
     */
    boolean isStopRecord = false;
    /**
     * Set by the ticking thread when it starts, so the handler allows stopping only while a
     * recording is running.
     */
    boolean isClickableStop = false;
    /**
     * Becomes true at most once, on the first tick at three seconds or more; until then onKeyDown
     * ignores the back key.
     */
    boolean isClickableBackKey = false;
    
    Camera.Parameters parameters;
    String[] showVideoParam;
    /**
     * Filled by CameraTask from the camera; whether it exists decides if the dialog lists camera
     * sizes or profiles.
     */
    List videoSizeList; // 分辨率列表
    private List profiles; // 视频分辨率列表,清晰度从高到低
    
    /**
     * Index preselected in the resolution dialog, set to the middle entry of whichever list was
     * built.
     */
    int defaultVideoParam = 0;
    
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        // Runs on the main thread for each tick; msg.obj carries the milliseconds elapsed since
        // recording began.
        public void handleMessage(Message msg)
        {
            long time = (Long)msg.obj;
            videoTime.setText(longToTime(time));
            
            // Example: a tick at 3012 ms shows 00:03 and enables the stop button and the back key;
            // the isClickableBackKey check keeps this from repeating on later ticks.
            if (time >= 3000 && isClickableStop && !isClickableBackKey)
            {
                isClickableBackKey = true;
                stopRecorder.setEnabled(true);
            }
        };
    };
    
    /**
     * 时间转换
     * @param time
     */
    final String longToTime(long time)
    {
        String result = "";
        int second = 0;
        int minute = 0;
        String secondStr = "";
        String minuteStr = "";
        
        // Whole seconds modulo 60, and total minutes: 125400 ms gives 125 s, so minute 2 and
        // second 5, shown as "02:05". Minutes have no cap, so 100 minutes or more shows three
        // digits.
        second = (int) (time / 1000 % 60);
        minute = (int) (time / 1000 / 60);
        
        minuteStr = new StringBuilder(String.valueOf(minute)).toString();
        secondStr = new StringBuilder(String.valueOf(second)).toString();
        
        if (minute < 10)
            minuteStr = "0" + minute;
        
        if (second < 10)
            secondStr = "0" + second;
        
        result = new StringBuilder(String.valueOf(minuteStr)).append(":").append(secondStr).toString();
        
        return result;
    }
    
    /**
     * 视频清晰度选择
     */
    @SuppressLint("InlinedApi")
    private void selectRecordVideoQuality()
    {
        // Profiles are built only when no camera size list is set, which also happens if
        // CameraTask has not finished yet, since onCreate calls this right after starting it.
        if (videoSizeList == null)
        {
            profiles = new ArrayList();
            
            // Checked from highest to lowest quality, so the labels run from best to worst and
            // include only the levels the device supports.
            if (android.media.CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P))
                profiles.add(CamcorderProfile.get(CamcorderProfile.QUALITY_1080P));
            
            if (android.media.CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P))
                profiles.add(CamcorderProfile.get(CamcorderProfile.QUALITY_720P));
            
            if (android.media.CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P))
                profiles.add(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
            
            if (android.media.CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF))
                profiles.add(CamcorderProfile.get(CamcorderProfile.QUALITY_CIF));
            
            if (android.media.CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA))
                profiles.add(CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA));
            
            if (android.media.CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QCIF))
                profiles.add(CamcorderProfile.get(CamcorderProfile.QUALITY_QCIF));
            
            showVideoParam = new String[profiles.size()];
            for (int i = 0; i < profiles.size(); i++)
            {
                showVideoParam[i] = new StringBuilder(String.valueOf(((CamcorderProfile)profiles.get(i)).videoFrameWidth)).append(" x ").append(((CamcorderProfile)profiles.get(i)).videoFrameHeight).toString();
            }
            // Middle entry as default; for example, five profiles give index 2.
            defaultVideoParam = profiles.size() / 2;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        // 设置对话框标题前的图标
        builder.setIcon(R.drawable.bigant_tips50);
        
        // 设置对话框标题文本内容
        builder.setTitle(R.string.video_resoluion);
        
        // Created after defaultVideoParam is settled, so its starting choice matches the
        // preselected item if the user confirms without tapping one.
        ChoiceOnClickListener listener = new ChoiceOnClickListener();
        
        builder.setSingleChoiceItems(showVideoParam, defaultVideoParam, listener);
        
        // 确定后按所选分辨率开始录制
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The index points into profiles when they exist, otherwise into videoSizeList,
                // matching how startRecordVideo picks its source.
                startRecordVideo(listener.getWhich());
            }
        });
        final Dialog dialog = builder.create();
        // Not cancelable, because confirming this dialog is the only way recording starts.
        dialog.setCancelable(false);
        dialog.show();
    }
    
    /**
     * 开始视频录制
     */
    final void startRecordVideo(int which)
    {
        try
        {
            // Named by the current time in milliseconds, inside the fixed recording folder.
            videoFile = new File(videoSavePath, new StringBuilder().append(System.currentTimeMillis()).append(".3gp").toString());
            mediaRecorder = new MediaRecorder();
            
            if (camera != null)
            {
                camera.setParameters(parameters);
                camera.setDisplayOrientation(90);
                // The camera must be unlocked before MediaRecorder can take it over through
                // setCamera.
                camera.unlock();
                mediaRecorder.reset();
                mediaRecorder.setCamera(camera);
            }
            
            // 设置parameters
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            
            // MediaRecorder needs the sources set before the output format or a profile. Without
            // profiles, the format, encoders and chosen camera size are set by hand; otherwise the
            // profile sets them all at once.
            if (profiles == null)
            {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setVideoSize(((Camera.Size)videoSizeList.get(which)).width, ((Camera.Size)videoSizeList.get(which)).height);
            }
            else
                mediaRecorder.setProfile((CamcorderProfile)profiles.get(which));
            
            // Only stores a rotation hint in the file, matching the 90-degree preview.
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
            mediaRecorder.setPreviewDisplay(videoPre.getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
            
            // Reference point for the elapsed time that each tick reports.
            startTime = System.currentTimeMillis();
            
            new Thread()
            {
                public void run()
                {
                    // Marks recording as running before the first tick, so the first message at
                    // three seconds or more can allow stopping.
                    isClickableStop = true;
                    while (!isStopRecord)
                    {
                        try
                        {
                            sleep(1000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        
                        // The size list is read again on every tick from the parameters captured
                        // when the camera opened.
                        videoSizeList = parameters.getSupportedVideoSizes();
                        // The handler ignores the what value of 1 and uses only obj, the elapsed
                        // milliseconds.
                        Message message = handler.obtainMessage(1, System.currentTimeMillis() - startTime);
                        handler.sendMessage(message);
                    }
                }
            }.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            
            // Any failure during setup or start releases both the recorder and the camera and
            // closes the activity.
            mediaRecorder.release();
            mediaRecorder = null;
            if (camera != null)
                camera.release();
            camera = null;
            finish();
        }
    }
    
    class ChoiceOnClickListener implements DialogInterface.OnClickListener
    {
        /**
         * Starts at the default, so confirming without a selection records at the preselected
         * resolution.
         */
        private int which = defaultVideoParam;
        
        public int getWhich()
        {
            return which;
        }
        
        public void onClick(DialogInterface dialog, int which)
        {
            this.which = which;
        }
    }
    
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.stop_recorder:
        {
            // Stops and releases the recorder before the result is returned, so the file is
            // complete when the caller reads it.
            if (mediaRecorder != null)
            {
                mediaRecorder.stop();
                mediaRecorder.release();
            }
            
            if (camera != null)
                camera.release();
            
            stopRecorder.setEnabled(false);
            
            Intent intent = new Intent();
            // The caller receives a file URI for the recording together with RESULT_OK.
            intent.setData(Uri.parse("file://" + videoFile.getPath()));
            setResult(Activity.RESULT_OK, intent);
            // Ends the ticking loop and tells onDestroy that the resources are already released.
            isStopRecord = true;
            finish();
            break;
        }
        default:
        {
            break;
        }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bigant_recorder_video_layout30);
        
        videoTime = (TextView) findViewById(R.id.video_time);
        stopRecorder = (Button) findViewById(R.id.stop_recorder);
        
        videoPre = (SurfaceView) findViewById(R.id.video_pre);
        // The push-buffer type lets the camera and the recorder draw preview frames straight into
        // this surface.
        videoPre.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        // Opens the camera off the main thread; the resolution dialog appears right after without
        // waiting for it.
        new CameraTask(this).execute();
        
        videoPre.getHolder().setKeepScreenOn(true);
        
        stopRecorder.setOnClickListener(this);
        
        selectRecordVideoQuality();
    }
    
    @Override
    protected void onDestroy()
    {
        // Runs only when no stop path has already run. stop can throw a RuntimeException when
        // nothing was recorded, so it is caught to make sure release still runs.
        if (!isStopRecord)
        {
            isStopRecord = true;
            if (mediaRecorder != null)
            {
                try
                {
                    mediaRecorder.stop();
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                }
                mediaRecorder.release();
            }
            
            if (camera != null)
                camera.release();
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        // The back key is handled only after the three-second mark; earlier presses return false
        // from here.
        if (isClickableBackKey && keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mediaRecorder != null)
            {
                mediaRecorder.stop();
                mediaRecorder.release();
            }
            
            if (camera != null)
                camera.release();
            
            isStopRecord = true;
            finish();
            result = true;
        }
        
        return result;
    }
    
    class CameraTask extends AsyncTask<Void, Integer, Integer>
    {
        /**
         * The activity argument is not kept; the task writes straight into the enclosing
         * activity's fields.
         */
        CameraTask(BigantRecorderVideoActivity activity)
        {
        }
        
        protected Integer doInBackground(Void... params)
        {
            // Opens the first back-facing camera; startRecordVideo later reuses its parameters.
            camera = Camera.open();
            parameters = camera.getParameters();
            
            // 获取设置支持视频格式和大小
            videoSizeList = parameters.getSupportedVideoSizes();
            
            // getSupportedVideoSizes returns null when the camera offers no separate video sizes,
            // which leaves the profile path to selectRecordVideoQuality.
            if (videoSizeList != null)
            {
                showVideoParam = new String[videoSizeList.size()];
                for (int i = 0; i < videoSizeList.size(); i++)
                {
                    showVideoParam[i] = new StringBuilder(String.valueOf(((Camera.Size)videoSizeList.get(i)).width)).append(" x ").append(((Camera.Size)videoSizeList.get(i)).height).toString();
                }
                // For example, ten sizes make index 5 the default.
                defaultVideoParam = videoSizeList.size() / 2;
            }
            return null;
        }
        
        protected void onPostExecute(Integer integer)
        {
            super.onPostExecute(integer);
        }
    }
}
