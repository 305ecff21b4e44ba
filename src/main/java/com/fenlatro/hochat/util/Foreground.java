/*
 * Tracks whether any of the app's activities is on screen by counting lifecycle starts and stops,
 * and tells registered listeners when that count falls to zero. init registers the one shared
 * instance with the Application. After that, onActivityStarted and onActivityStopped keep the
 * count and the foreground flag current, and the other callbacks do nothing.
 */
package com.fenlatro.hochat.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance = new Foreground();

    /**
     * Number of activities started but not yet stopped. Moving between two activities keeps it
     * above zero, because Android starts the next activity before it stops the previous one.
     */
    private long appCount = 0;
    /**
     * Stays false until the first activity starts after init, so isForeground reports false before
     * any activity is shown.
     */
    private boolean foreground = false;

    private ArrayList<OpenActivityListener> openActivityListeners = new ArrayList<>();

    private Foreground(){}

    public static void init(Application app){
        app.registerActivityLifecycleCallbacks(instance);
    }

    public static Foreground get(){
        return instance;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        appCount ++;
        if(!foreground){
            back2App(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        appCount --;
        if(appCount == 0) {
            leaveApp(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public boolean isForeground(){
        return foreground;
    }

    private void back2App(Activity activity){
        foreground = true;
    }

    private void leaveApp(Activity activity){
        foreground = false;
        // Listeners run in the order they were added, and a listener added twice runs twice.
        for (int i=0; i<openActivityListeners.size(); i++){
            openActivityListeners.get(i).leaveApp();
        }
    }

    public void addOpenActivityListener(OpenActivityListener listener){
        if(null != openActivityListeners && listener != null){
            openActivityListeners.add(listener);
        }
    }

    public void removeOpenActivityListener(OpenActivityListener listener){
        if(null != openActivityListeners && listener != null){
            openActivityListeners.remove(listener);
        }
    }

    public interface OpenActivityListener {

        void leaveApp();

    }

}
