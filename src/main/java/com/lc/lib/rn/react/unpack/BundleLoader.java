package com.lc.lib.rn.react.unpack;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;

/**
 * Runs split bundle files in a host's React context.
 */
public class BundleLoader {

    /** The host's context is started when it has none yet; null is returned until it is ready. */
    public static CatalystInstance getCatalystInstance(ReactNativeHost host) {
        ReactInstanceManager manager = host.getReactInstanceManager();
        if (!manager.hasStartedCreatingInitialContext()) {
            manager.createReactContextInBackground();
        }
        ReactContext reactContext = manager.getCurrentReactContext();
        return reactContext == null ? null : reactContext.getCatalystInstance();
    }

    public static void loadBundleFile(Context context, CatalystInstance instance, String path, boolean sync) {
        instance.loadScriptFromFile(path, path, sync);
    }

    public static void loadBundleInContext(ReactContext context, String path) {
        loadBundleFile(context, context.getCatalystInstance(), path, false);
    }
}
