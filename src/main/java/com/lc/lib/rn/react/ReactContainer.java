package com.lc.lib.rn.react;

import android.app.Activity;

import com.facebook.react.ReactPackage;

import java.util.List;

/**
 * A screen that hosts a React Native view: it names the bundle and the native packages, and takes
 * the page name, the load timeout and the loading indicator.
 */
public interface ReactContainer {

    String getBundlePath();

    List<ReactPackage> getReactPackages();

    Activity getHostActivity();

    default void setPageName(String defaultName) {
    }

    /** The React view did not come up within the timeout after it was started. */
    default void onTimeout() {
    }

    default void showLoading(String text) {
    }

    default void hideLoading() {
    }
}
