/*
 * Fans engine callbacks out to a set of listeners that screens add and remove while the engine
 * runs. Each overridden callback loops over the current set and passes its arguments on unchanged.
 * Callbacks not overridden here reach no listener.
 */
package com.fenlatro.hochat.agora.rtcwithfu;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The engine's one event handler; passes each event on to every handler added here.
 */
public class EngineEventHandler extends IRtcEngineEventHandler {
    /**
     * Copy-on-write lets a listener add or remove itself from inside a callback without a
     * ConcurrentModificationException. Each loop walks a snapshot, so such a change takes effect
     * from the next event. Because it is a set, adding the same handler twice keeps one entry, and
     * that handler gets each event once.
     */
    private final CopyOnWriteArraySet<RtcEngineEventHandler> mHandlers = new CopyOnWriteArraySet<>();

    public void addEventHandler(RtcEngineEventHandler handler) {
        mHandlers.add(handler);
    }

    public void removeEventHandler(RtcEngineEventHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // Listeners are called in the order they were added; an exception thrown by one propagates
        // out of this loop, so listeners after it do not get that event.
        for (RtcEngineEventHandler h : mHandlers) {
            h.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        for (RtcEngineEventHandler h : mHandlers) {
            h.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        for (RtcEngineEventHandler h : mHandlers) {
            h.onUserOffline(uid, reason);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        for (RtcEngineEventHandler h : mHandlers) {
            h.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        for (RtcEngineEventHandler h : mHandlers) {
            h.onLeaveChannel(stats);
        }
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        for (RtcEngineEventHandler h : mHandlers) {
            h.onRtcStats(stats);
        }
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        for (RtcEngineEventHandler h : mHandlers) {
            h.onNetworkQuality(uid, txQuality, rxQuality);
        }
    }
}
