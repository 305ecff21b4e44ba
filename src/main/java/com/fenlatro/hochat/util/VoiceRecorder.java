/*
 * Records the microphone into an AAC file under the app's files/voice directory and, while
 * recording, polls the input level for a UI handler. startRecording discards any clip in progress,
 * starts a new recorder and queues levelPoller. stopRecoding keeps the clip and returns its
 * length; discardRecording drops it. Both stop paths clear isRecording and remove the poller
 * before releasing the recorder.
 */
package com.fenlatro.hochat.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * Records an auto-reply voice clip. While recording, the handler gets a message every 100 ms
 * whose what is the mic level 0..13.
 */
public class VoiceRecorder {
    private static final int LEVELS = 14;

    private final Handler handler;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private boolean isRecording;

    private final Runnable levelPoller = new Runnable() {
        @Override
        public void run() {
            if (!isRecording || recorder == null) return;
            // getMaxAmplitude (0..32767, the peak since the last call) is scaled to 0..13: 16384
            // gives 16384*13/32767 = 6.
            int level = recorder.getMaxAmplitude() * (LEVELS - 1) / 32767;
            handler.sendEmptyMessage(Math.max(0, Math.min(LEVELS - 1, level)));
            // Reposts itself every 100 ms until isRecording turns false or the recorder is gone.
            handler.postDelayed(this, 100);
        }
    };

    public VoiceRecorder(Handler micImageHandler) {
        this.handler = micImageHandler;
    }

    /** Starts recording into a new file named after chatTo; returns its path. */
    public String startRecording(String appKey, String chatTo, Context appContext) throws IOException {
        discardRecording();
        File dir = new File(appContext.getFilesDir(), "voice");
        if (!dir.exists()) dir.mkdirs();
        // The file name joins chatTo with the current time in ms, so repeated recordings to one
        // chat get names that differ by start time.
        file = new File(dir, chatTo + "_" + System.currentTimeMillis() + ".aac");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        isRecording = true;
        startTime = System.currentTimeMillis();
        handler.post(levelPoller);
        return file.getAbsolutePath();
    }

    /** Stops and keeps the file; returns its length in seconds (0 when nothing usable was recorded). */
    public int stopRecoding() {
        if (recorder == null) return 0;
        isRecording = false;
        handler.removeCallbacks(levelPoller);
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        recorder.release();
        recorder = null;
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        // A failed stop or a clip under one second (900 ms truncates to 0) deletes the file and
        // reports 0.
        if (!ok || seconds <= 0) {
            file.delete();
            return 0;
        }
        return seconds;
    }

    public void discardRecording() {
        if (recorder != null) {
            isRecording = false;
            handler.removeCallbacks(levelPoller);
            try {
                // stop throws when nothing was captured. That is ignored here because the file is
                // deleted anyway.
                recorder.stop();
            } catch (RuntimeException ignored) {
            }
            recorder.release();
            recorder = null;
            if (file != null) file.delete();
        }
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }
}
