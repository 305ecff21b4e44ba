/*
 * Records a short clip from the camera and returns its file path to the calling activity. onResume
 * opens and configures the camera, and the SurfaceHolder callbacks give it a preview surface. The
 * start button unlocks the camera into a MediaRecorder whose time limit comes from waitTime: 30
 * seconds when the "is1v1" extra is true, 5 otherwise. A Handler counts the same seconds down on
 * screen. When the recorder reports the limit, it stops, puts the path in the result and finishes;
 * onPause, surfaceDestroyed and onDestroy all release recorder and camera.
 */
package com.fenlatro.hochat.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordingActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * Decides whether a tap on the start button starts or stops; it is set only after start()
     * succeeds and cleared by stopRecord.
     */
    private boolean isRecording = false;//判断是否正在录制
    private MediaRecorder mRecorder;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;//录制画面提示
    private TextView textView4;
    private TextView timer;
    private String path;

    private Camera mCamera = null;
    private Camera.Size mSize = null;
    private int mCameraFacing = CameraInfo.CAMERA_FACING_FRONT;//默认前置或者后置
    private ImageView btnStartStop;
    private TextView recorder_cancel;
    private boolean is1v1;
    /**
     * Seconds left. startRecord reads it as the recording limit and the countdown decrements it,
     * so every stop path resets it to the full value.
     */
    private int waitTime=5;
    /**
     * Maps the display rotation to the degrees passed to setDisplayOrientation; with the portrait
     * lock from setWindow, ROTATION_0 gives 90.
     */
    private static final SparseIntArray orientations = new SparseIntArray();
    static {
        orientations.append(Surface.ROTATION_0, 90);
        orientations.append(Surface.ROTATION_90, 0);
        orientations.append(Surface.ROTATION_180, 270);
        orientations.append(Surface.ROTATION_270, 180);
    }


    private Handler handler  = new Handler();
    /**
     * First posted one second after start, then reposts itself each second. With waitTime 5 it
     * shows 4, 3, 2, 1 and then 0 after five seconds, matching the 5000 ms recorder limit. It then
     * restores the full value and stops reposting.
     */
    private Runnable runnable =new Runnable() {
        @Override
        public void run() {
            waitTime--;
            if (timer!=null){
                timer.setText(waitTime +"");
                if (waitTime==0){
                    handler.removeCallbacks(runnable);
                    timer.setText("0");
                    timer.setEnabled(true);
                    waitTime = is1v1 ? 30 : 5;
                    return;
                }
            }

            handler.postDelayed(this,1000);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView because window features must be requested
        // before content is set.
        setWindow();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);
        initViews();
    }

    private void setWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 如果 APP 需要全屏，则打开。此两行代码写在setContentView()之前
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    private void initViews() {
         textView4 = findViewById(R.id.textView4);
         // The same flag picks the time label here and, through waitTime, the recording limit and
         // the result key.
         is1v1 = getIntent().getBooleanExtra("is1v1", false);
        if (is1v1){
            waitTime = 30;
            textView4.setText(getResources().getString(R.string.record_time_30));
        }else {
            waitTime = 5;
            textView4.setText(getResources().getString(R.string.record_time_5));
        }
        timer = findViewById(R.id.timer);

        mSurfaceView = findViewById(R.id.surfaceview);
        btnStartStop = findViewById(R.id.btnStartStop);
        recorder_cancel = findViewById(R.id.recorder_cancel);
        recorder_cancel.setOnClickListener((v)->{this.finish();});

        btnStartStop.setOnClickListener((View v) -> {
                if (!isRecording) {
                    timer.setVisibility(View.VISIBLE);
                    // The countdown is posted with a one-second delay, so startRecord, running
                    // right after, still reads the full waitTime for setMaxDuration.
                    handler.postDelayed(runnable, 1000);
                    startRecord();
                } else {
                    // Clears every pending tick and resets the count; a manual stop sets no result
                    // and does not finish, so the user stays on this screen.
                    handler.removeCallbacksAndMessages(null);
                    waitTime = is1v1 ? 30 : 5;
                    stopRecord();
                }

        });
        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.setKeepScreenOn(true);
        // Registers this activity so surfaceCreated and surfaceChanged supply the holder that both
        // the preview and the recorder draw into.
        holder.addCallback(this);
    }

    private void initCamera() {

        // With exactly two cameras, mCameraFacing is passed to Camera.open as the camera id;
        // otherwise the default camera is opened.
        if (Camera.getNumberOfCameras() == 2) {
            mCamera = Camera.open(mCameraFacing);
        } else {
            mCamera = Camera.open();
        }



        CameraSizeComparator comp = new CameraSizeComparator();
        Camera.Parameters parameters = mCamera.getParameters();
        //获取默认分辨率
        if (null == mSize) {
            // This block runs only while mSize is null. Since mSize is then set and never cleared,
            // size and focus setup happen only on the first initCamera of this instance, not on
            // later resumes.
            List<Camera.Size> list = parameters.getSupportedPreviewSizes();
            // Sorted by width ascending, so the loop takes the narrowest size that is at least 800
            // by 480.
            Collections.sort(list, comp);
            //设置合适的分辨率
            for (int i = 0; i < list.size(); i++) {
                Camera.Size s = list.get(i);
                if ((s.width >= 800) && (s.height >= 480)) {
                    mSize = s;
                    break;
                }
            }
            mSize = list.get(0);

            //设置对焦模式
            List<String> FocusModes = parameters.getSupportedFocusModes();
            // Prefers continuous video focus, falls back to auto, and otherwise leaves the
            // camera's default mode.
            if(FocusModes.contains("continuous-video")){
                parameters.setFocusMode("continuous-video");
            }else if(FocusModes.contains("auto")){
                parameters.setFocusMode("auto");
            }
            mCamera.setParameters(parameters);
        }

        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = orientations.get(rotation);
        mCamera.setDisplayOrientation(degrees);
    }

    protected void onResume() {
        super.onResume();
        initCamera();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        releaseCamera();
        releaseMediaRecorder();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 开始录制
     */
    private void startRecord() {
        try {
            if (mRecorder == null) {
                mRecorder = new MediaRecorder();
            }
            if (mCamera != null) {
                mCamera.stopPreview();
                // The camera must stop its preview and be unlocked before MediaRecorder can take
                // it through setCamera.
                mCamera.unlock();

                mRecorder.setCamera(mCamera);
            }




            // 这两项需要放在setOutputFormat之前
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            // Set output file format
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            // 这两项需要放在setOutputFormat之后
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);//设置音频的编码
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);//设置视频的编码

            // 1024 * 1024 = 1,048,576 bits per second for the 320 by 240 video set below.
            mRecorder.setVideoEncodingBitRate(1024 * 1024);
            mRecorder.setVideoFrameRate(30);

            // A fixed 270 degree rotation is written into the file, whichever camera was opened.
            mRecorder.setOrientationHint(270);
            mSurfaceHolder.setFixedSize(320, 240);//分辨率
            mRecorder.setVideoSize(320, 240);

            //设置最长录制时间，单位毫秒，达到后回调 onInfo()
            mRecorder.setMaxDuration(waitTime*1000);

            // 设置使用哪个视图来显示预览，传入的是surface实例
            mRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());

            // External cache directory; output goes to its "videos" subfolder, created with mkdir
            // if missing.
            path = getExternalCacheDir().getPath(); //得到缓存目录
             // Created before the listener so the lambda can capture it and fill in the path once
             // the limit is reached.
             Intent intent = new Intent();
            if (path != null) {
                File dir = new File(path + "/videos");
                if (!dir.exists()) {
                    dir.mkdir();
                }

                // Each recording gets a new file named by the current milliseconds plus ".mp4".
                path = dir + "/" + System.currentTimeMillis() + ".mp4";
                mRecorder.setOutputFile(path);
                mRecorder.prepare();
                mRecorder.start();
                isRecording = true;
                btnStartStop.setImageResource(R.drawable.btn_capturevideo_selected);
            }

            mRecorder.setOnInfoListener((mr,what,extra)->{
                if (what==MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){   //录制时长已到
                    stopRecord();
                    // The result key depends on the mode: "show_path" when is1v1 is true,
                    // "video_path" otherwise. RESULT_OK is set only on this path.
                    if (is1v1) intent.putExtra("show_path",path);
                    else intent.putExtra("video_path",path);
                    setResult(RESULT_OK,intent);
                    RecordingActivity.this.finish();
                }
                Log.e("MediaRecorder",""+what);
            });

        } catch (Exception e) {
            // On any failure during setup, the countdown is stopped and reset, the recorder is
            // reset, and the camera is locked back and previewing. isRecording stays false, so the
            // next tap tries again.
            e.printStackTrace();
            handler.removeCallbacks(runnable);
            waitTime = is1v1 ? 30 : 5;
            timer.setText(waitTime + "");
            try {
                if (mRecorder != null) mRecorder.reset();
                if (mCamera != null) {
                    mCamera.lock();
                    mCamera.startPreview();
                }
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
        }
    }

    /**
     * 停止录制
     */
    private void stopRecord() {
        try {
            // stop throws if no valid data was recorded; the exception is caught and isRecording
            // is cleared anyway. reset returns the recorder to idle so startRecord can configure
            // it again.
            mRecorder.stop();
            mRecorder.reset();
            btnStartStop.setImageResource(R.drawable.btn_capturevideo);

        } catch (Exception e) {
            e.printStackTrace();
        }
        isRecording = false;
    }

    /**
     * 释放视频资源
     */
    private void releaseMediaRecorder() {
        if (mRecorder != null) {
            // Nulled after release so the next startRecord builds a fresh MediaRecorder.
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * 释放摄像头资源
     */
    private void releaseCamera() {
        // A RuntimeException here is swallowed so that release in finally still runs; nulling
        // mCamera makes repeated calls do nothing.
        try {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.unlock();
            }
        } catch (RuntimeException e) {
        } finally {
            if (mCamera != null) {
                mCamera.release();
            }
            mCamera = null;
        }
    }

    /**
     * surfaceView生命周期回调
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stored on every change because startRecord reads the surface from this field; the
        // preview starts only once onResume has opened the camera.
        this.mSurfaceHolder = holder;
        if (mCamera == null) return;
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // If the preview cannot attach to the surface, the camera is released and the screen
            // closes.
            releaseCamera();
            RecordingActivity.this.finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.mSurfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (isRecording) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.unlock();
                mCamera = null;
            }
        }

        mSurfaceView = null;
        mSurfaceHolder = null;
        // Both release methods check for null, so running them again from onPause or onDestroy
        // does nothing further.
        releaseMediaRecorder();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler!=null){
            // Removes pending countdown ticks so the runnable no longer touches views after
            // destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        runnable = null;
        if (isRecording) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.unlock();
                mCamera = null;
            }
        }

        mSurfaceView = null;
        mSurfaceHolder = null;
        releaseMediaRecorder();
        releaseCamera();
    }

    /**
     * 摄像头尺寸比较
     */
    private class CameraSizeComparator implements Comparator<Camera.Size> {
        /**
         * Orders by width alone, ascending: 640 against 1280 gives -1, and sizes with the same
         * width but different heights compare as equal.
         */
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}
