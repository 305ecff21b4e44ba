/*
 * Mutable record of the engine's current role, channel and uid, filled in by WorkerThread.
 */
package com.fenlatro.hochat.agora.rtcwithfu;

public class EngineConfig {
    public int mClientRole;
    public String mChannel;
    public int mUid;
}
