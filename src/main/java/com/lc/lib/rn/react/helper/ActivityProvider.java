/*
 * Holds the application and a weak reference to the activity most recently created or resumed,
 * kept current by lifecycle callbacks registered in init. Until init runs, getApplication and
 * getActivity both return null. Each init call registers another set of callbacks, so it is meant
 * to run once.
 */
package com.lc.lib.rn.react.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the application and the activity in front, for React Native hosts and native calls that
 * come without an activity. The application sets it going at the start.
 */
public class ActivityProvider {
    /**
     * The weak reference lets a finished activity be collected, so getActivity can return null
     * even when no destroy callback cleared it.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);
    private static Application application;

    public static void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Creation counts as well, so a new activity becomes current before it resumes.
                current = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                current = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the tracked activity clears the reference; for example, when B has resumed
                // over A and then A is destroyed, B stays current.
                if (current.get() == activity) {
                    current = new WeakReference<>(null);
                }
            }
        });
    }

    public static Activity getActivity() {
        return current.get();
    }

    public static Application getApplication() {
        return application;
    }
}
