/*
 * Sets up process-wide state at launch: a static context, the system language code, then the
 * helper initialisers in a fixed order. One WorkerThread for video calls is created on first
 * request and then reused, so every screen asking for it gets the same instance.
 */
package com.fenlatro.hochat;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.gankers.netstatelibrary.NetworkManager;
import com.fenlatro.hochat.agora.rtcwithfu.WorkerThread;
import com.fenlatro.hochat.util.AppsFlyerHelper;
import com.fenlatro.hochat.util.Foreground;
import com.fenlatro.hochat.util.PushUtil;
import com.fenlatro.hochat.util.TimHelper;
import com.fenlatro.hochat.util.UmHelper;

public class MyApplication extends Application {

    public static Context mContext;
    private static String lastLanguageCode;
    private WorkerThread mWorkerThread;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the helpers below run, so getContext() is already non-null while they
        // initialise.
        mContext = this;
        // Read from Resources.getSystem() rather than this app's resources, so it reflects the
        // device setting even if the app changes its own locale later.
        lastLanguageCode = Resources.getSystem().getConfiguration().locale.getLanguage();
        Foreground.init(this);
        NetworkManager.getDefault().init(this);
        UmHelper.preInit();
        UmHelper.initUM();
        TimHelper.init();
        PushUtil.getInstance();
        AppsFlyerHelper.initAppflyer();
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * The system's language code, before the app applies its own choice.
     */
    public static String getLastLanguageCode() {
        return lastLanguageCode;
    }

    /**
     * Synchronized so two threads asking at once cannot each create a WorkerThread; the
     * application context keeps it from holding on to an activity.
     */
    public synchronized WorkerThread getWorkerThread() {
        if (mWorkerThread == null) {
            mWorkerThread = new WorkerThread(getApplicationContext());
        }
        return mWorkerThread;
    }
}
