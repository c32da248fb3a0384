/*
 * Static registry of open activities. BaseActivity adds and removes its instances, and the finish
 * methods close either every tracked page or all pages of one class. It uses a plain ArrayList, so
 * calls are expected from the main thread where activity callbacks run.
 */
package com.mirorix.uniona.data;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开中的页面
 */
public class Activities {
    /**
     * Duplicates are possible if one instance is added twice; remove takes out one occurrence.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static void finish() {
        // Iterates over a copy so the loop is not affected by removals from the list while it
        // runs.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Cleared at once rather than waiting for each onDestroy to remove its entry.
        activities.clear();
    }

    public static void finish(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            // Exact class match: a subclass of cls is not finished.
            if (activity.getClass().equals(cls)) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }
}
