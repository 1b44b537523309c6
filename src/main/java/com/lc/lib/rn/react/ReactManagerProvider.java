package com.lc.lib.rn.react;

import android.app.Activity;

import com.facebook.react.ReactInstanceManager;

/**
 * Builds the React instance manager of a container from its bundle file and its packages.
 */
public class ReactManagerProvider {
    private static final ReactManagerProvider INSTANCE = new ReactManagerProvider();

    public static ReactManagerProvider getInstance() {
        return INSTANCE;
    }

    public ReactInstanceManager createInstanceManager(ReactContainer container) {
        Activity activity = container.getHostActivity();
        return ReactInstanceManager.builder()
                .setApplication(activity.getApplication())
                .setJSBundleFile(container.getBundlePath())
                .addPackages(container.getReactPackages())
                .build();
    }
}
