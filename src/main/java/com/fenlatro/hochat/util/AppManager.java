/*
 * Keeps one process-wide list of activities in the order they were added, and treats the last one
 * added as the top. Activities join through addActivity and leave through finishActivity or
 * finishAllActivity.
 */
package com.fenlatro.hochat.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open activities.
 */
public class AppManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking. The list itself is a
     * plain ArrayList.
     */
    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishActivity(Activity activity) {
        activities.remove(activity);
        // Skips finish() when the activity is already finishing.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void finishAllActivity() {
        finishAllActivity(null);
    }

    public void finishAllActivity(Class<?> except) {
        // Iterates over a copy because the loop removes entries from activities.
        for (Activity activity : new ArrayList<>(activities)) {
            // Compares exact classes, so subclasses of except are still finished. A null except
            // finishes every activity.
            if (activity.getClass() != except) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }
}
