/*
 * Wraps one RtcEngine together with the config record and the fan-out handler. configEngine and
 * joinChannel call ensureRtcEngine each time they run, while getRtcEngine and setVideoSource
 * create an engine only when none is stored. Channel and uid are recorded only on a successful
 * join and reset on leave. When no engine can be created, the calls that need one return without
 * doing anything.
 */
package com.fenlatro.hochat.agora.rtcwithfu;

import android.content.Context;
import android.util.Log;

import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Owns the app's video RtcEngine, whose events go to the shared EngineEventHandler.
 * Calls run on the caller's thread; the engine reports its events on the main thread.
 */
public class WorkerThread {
    private static final String TAG = "WorkerThread";

    private final Context mContext;
    private final EngineConfig mEngineConfig = new EngineConfig();
    private final EngineEventHandler mEngineEventHandler = new EngineEventHandler();
    private RtcEngine mRtcEngine;

    public WorkerThread(Context context) {
        mContext = context;
    }

    /**
     * Creates the engine, or binds it to our event handler again: the engine is shared, and
     * VoiceChatActivity creates it with a handler of its own.
     */
    private RtcEngine ensureRtcEngine() {
        try {
            // The app id is read from SPUtils on every call, so a changed stored id takes effect
            // at the next create.
            mRtcEngine = RtcEngine.create(mContext, (String) SPUtils.get(Constant.Agora_Appid, ""), mEngineEventHandler);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // A failed create stores null rather than a stale engine, so the next getRtcEngine
            // call tries again.
            mRtcEngine = null;
        }
        return mRtcEngine;
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine != null ? mRtcEngine : ensureRtcEngine();
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public EngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    public void configEngine(int cRole, VideoEncoderConfiguration config) {
        RtcEngine engine = ensureRtcEngine();
        if (engine == null) {
            return;
        }
        // The role is recorded only once an engine exists; with no engine, the method returns
        // before touching the config.
        mEngineConfig.mClientRole = cRole;
        // The live-broadcasting profile is set before the role, because setClientRole applies to
        // that profile.
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        engine.setVideoEncoderConfiguration(config);
        engine.setClientRole(cRole);
    }

    public void joinChannel(String channel, int uid) {
        RtcEngine engine = ensureRtcEngine();
        if (engine == null) {
            return;
        }
        // A return of 0 means the join request was accepted; only then are channel and uid
        // recorded, so a rejected join leaves the previous values in place.
        if (engine.joinChannel(null, channel, "", uid) == 0) {
            mEngineConfig.mChannel = channel;
            mEngineConfig.mUid = uid;
        }
    }

    public void switchChannel(String channel, int uid) {
        // Leaving clears the recorded channel and uid first, so if the new join fails, both stay
        // cleared.
        leaveChannel(mEngineConfig.mChannel);
        joinChannel(channel, uid);
    }

    public void leaveChannel(String channel) {
        // With no engine there is nothing to leave, but the record is cleared all the same.
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        mEngineConfig.mChannel = null;
        mEngineConfig.mUid = 0;
    }

    public void setVideoSource(IVideoSource source) {
        RtcEngine engine = getRtcEngine();
        if (engine != null) {
            engine.setVideoSource(source);
        }
    }
}
