/*
 * Stand-in for React Native's host (no JS engine): holds one instance manager built from the
 * host's packages and bundle file.
 */
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = ReactInstanceManager.builder().setApplication(application)
                    .setJSBundleFile(getJSBundleFile()).addPackages(getPackages()).build();
        }
        return reactInstanceManager;
    }

    protected String getJSBundleFile() {
        return null;
    }

    protected abstract List<ReactPackage> getPackages();
}
