/*
 * Listener contract for the seven callbacks EngineEventHandler forwards; implementers must supply
 * every one, since none has a default body.
 */
package com.fenlatro.hochat.agora.rtcwithfu;

import io.agora.rtc.IRtcEngineEventHandler;

public interface RtcEngineEventHandler {
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onUserJoined(int uid, int elapsed);

    void onNetworkQuality(int uid, int txQuality, int rxQuality);

    /**
     * The stats use the SDK's own RtcStats type, so implementers depend on the Agora library.
     */
    void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);

    void onRtcStats(IRtcEngineEventHandler.RtcStats stats);
}
