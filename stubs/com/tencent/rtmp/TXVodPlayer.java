package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for the Tencent VOD player: decodes and draws nothing, keeps the play state and reports
 * PLAY_EVT_VOD_PLAY_PREPARED and PLAY_EVT_PLAY_BEGIN on the main looper as the real player does.
 */
public class TXVodPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener listener;
    private TXCloudVideoView view;
    private TXVodPlayConfig config;
    private int renderMode;
    private int renderRotation;
    private boolean mute;
    private boolean autoPlay = true;
    private boolean loop;
    private String url;
    private boolean begun;
    private boolean playing;

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Stored only: nothing plays to an end, so there is no looping and no PLAY_EVT_PLAY_END as the
     * SDK sends.
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public int startPlay(String url) {
        stopPlay(true);
        if (url == null || url.isEmpty()) {
            return -1;
        }
        this.url = url;
        // Posted without checking the URL; the SDK reports errors such as PLAY_ERR_NET_DISCONNECT
        // instead.
        report(TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED);
        if (autoPlay) {
            begin();
        }
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacksAndMessages(null);
        url = null;
        begun = false;
        playing = false;
        return 0;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        if (url != null && !playing) {
            if (begun) {
                playing = true;
            } else {
                begin();
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    private void begin() {
        begun = true;
        playing = true;
        report(TXLiveConstants.PLAY_EVT_PLAY_BEGIN);
    }

    private void report(final int event) {
        handler.post(() -> {
            if (listener != null) {
                listener.onPlayEvent(this, event, new Bundle());
            }
        });
    }
}
