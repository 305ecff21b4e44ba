/*
 * Wraps MediaRecorder to record the microphone into an AAC file in the cache directory, one
 * recording at a time. startRecording prepares and starts the recorder and stamps the start time.
 * stopRecording stops it, turns the elapsed time into whole seconds and releases it. getFilePath
 * and getTimeInterval then report the last file and its length.
 */
package com.fenlatro.hochat.util;

import android.media.MediaRecorder;
import android.util.Log;

/** Records one chat voice message at a time into the cache directory. */
public class RecorderUtil {
    private static final String TAG = "RecorderUtil";

    private MediaRecorder mRecorder;
    private String mFilePath;
    private long mStartTime;
    private long mTimeInterval;

    public void startRecording() {
        // A recorder left from a recording that was never stopped is released before a new one is
        // built.
        if (mRecorder != null) {
            release();
        }
        mFilePath = FileUtil.getCacheFilePath("voice_" + System.currentTimeMillis() + ".aac");
        mTimeInterval = 0;
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
            mStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            Log.e(TAG, "startRecording failed", e);
            // This leaves mRecorder null, so a later stopRecording returns at once and the
            // interval stays 0.
            release();
        }
    }

    public void stopRecording() {
        if (mRecorder == null) return;
        try {
            mRecorder.stop();
            // Whole seconds, truncated: 2900 ms gives 2.
            mTimeInterval = (System.currentTimeMillis() - mStartTime) / 1000;
        } catch (RuntimeException e) {
            // stopped right after start: nothing was recorded
            mTimeInterval = 0;
        }
        release();
    }

    private void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    public String getFilePath() {
        return mFilePath;
    }

    /** Length of the last recording in seconds. */
    public long getTimeInterval() {
        return mTimeInterval;
    }
}
