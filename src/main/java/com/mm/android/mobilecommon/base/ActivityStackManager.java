package com.mm.android.mobilecommon.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open BaseFragmentActivity screens, oldest first.
 */
public class ActivityStackManager {
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }
}
