/*
 * Holds a static list of activities that add themselves in onCreate and remove themselves in
 * onDestroy, so finishAllActivity or finshActivity can close them from anywhere. The list is a
 * plain ArrayList without locking, so calls belong on the main thread.
 */
package com.android.tiantianhaokan.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities that registered themselves, so that they can be finished together.
 */
public class ActivityCollectorUtil {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAllActivity() {
        // Iterates a copy because finishing may lead to removeActivity changing the list mid-loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Finishes every registered instance of the given class.
     */
    public static void finshActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            // Exact class match: an instance of a subclass of cls is not finished.
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }
}
