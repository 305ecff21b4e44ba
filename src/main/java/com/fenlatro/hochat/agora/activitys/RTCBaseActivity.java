package com.fenlatro.hochat.agora.activitys;

import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.agora.rtcwithfu.EngineConfig;
import com.fenlatro.hochat.agora.rtcwithfu.EngineEventHandler;
import com.fenlatro.hochat.agora.rtcwithfu.WorkerThread;
import com.fenlatro.hochat.ui.base.BaseActivity;

import io.agora.rtc.RtcEngine;

/**
 * Base for the video screens. The worker lives in the application, so it is ready before main();
 * subclasses call initUIAndEvent() themselves (VideoChatActivity once permissions are granted).
 * deInitUIAndEvent() runs in onDestroy.
 */
public abstract class RTCBaseActivity extends BaseActivity {

    protected abstract void initUIAndEvent();

    protected abstract void deInitUIAndEvent();

    public WorkerThread getWorker() {
        return ((MyApplication) getApplication()).getWorkerThread();
    }

    public EngineEventHandler getEventHandler() {
        return getWorker().eventHandler();
    }

    public EngineConfig getConfig() {
        return getWorker().getEngineConfig();
    }

    public RtcEngine getRtcEngine() {
        return getWorker().getRtcEngine();
    }

    @Override
    protected void onDestroy() {
        deInitUIAndEvent();
        super.onDestroy();
    }
}
