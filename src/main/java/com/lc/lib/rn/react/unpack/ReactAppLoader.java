/*
 * Starts one named module of a React Native host in a new root view, and passes the host
 * activity's resume and pause on to the host's instance manager. loadApp must run before
 * getReactRootView returns a view, since the field is null until then.
 */
package com.lc.lib.rn.react.unpack;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Starts one module of a loaded bundle in a root view and passes the host's lifecycle on.
 */
public class ReactAppLoader {
    private final Activity activity;
    private final ReactNativeHost host;
    private final String moduleName;
    private final Bundle launchOptions;
    private ReactRootView reactRootView;

    public ReactAppLoader(Activity activity, ReactNativeHost host, String moduleName, Bundle launchOptions) {
        this.activity = activity;
        this.host = host;
        this.moduleName = moduleName;
        this.launchOptions = launchOptions;
    }

    public void loadApp() {
        reactRootView = new ReactRootView(activity);
        // The module name and launch options go to the root view unchanged, so the name must match
        // a component that the host's bundle registers.
        reactRootView.startReactApplication(host.getReactInstanceManager(), moduleName, launchOptions);
    }

    public ReactRootView getReactRootView() {
        return reactRootView;
    }

    public void onHostResume() {
        // A back-button handler is passed only when the activity implements
        // DefaultHardwareBackBtnHandler; otherwise null is passed.
        host.getReactInstanceManager().onHostResume(activity,
                activity instanceof DefaultHardwareBackBtnHandler ? (DefaultHardwareBackBtnHandler) activity : null);
    }

    public void onHostPause() {
        host.getReactInstanceManager().onHostPause(activity);
    }
}
