// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent); not the real library.
// Nothing is sent anywhere; the last event ids are kept in memory for tests.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    private static final int MAX_EVENTS = 200;
    private static final List<String> events = new ArrayList<>();

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        record(eventId);
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onProfileSignIn(String puid) {
    }

    public static void onProfileSignIn(String provider, String puid) {
    }

    public static void onProfileSignOff() {
    }

    /** Event ids recorded so far, oldest first (test hook). */
    public static synchronized List<String> getRecordedEvents() {
        return new ArrayList<>(events);
    }

    private static synchronized void record(String eventId) {
        if (events.size() >= MAX_EVENTS) {
            events.remove(0);
        }
        events.add(eventId);
    }
}
