/*
 * Lazily creates the single ReactNativeHost that ReactDelegate shares. It builds the host on the
 * application from ActivityProvider, with the main React package and the app's CustomReactPackage.
 */
package com.lc.lib.rn.react.unpack;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.lc.lib.rn.react.CustomReactPackage;
import com.lc.lib.rn.react.helper.ActivityProvider;

import java.util.Arrays;
import java.util.List;

/**
 * The one React Native host that split bundles are loaded into and started from.
 */
public class ReactHolder {
    private static final ReactHolder INSTANCE = new ReactHolder();
    private ReactNativeHost reactNativeHost;

    public static ReactHolder getInstance() {
        return INSTANCE;
    }

    public synchronized ReactNativeHost getReactNativeHost() {
        // ActivityProvider.init must have run before the first call; otherwise the host is built
        // with a null application. The method is synchronized, so concurrent first calls still
        // build only one host.
        if (reactNativeHost == null) {
            reactNativeHost = new ReactNativeHost(ActivityProvider.getApplication()) {
                @Override
                protected List<ReactPackage> getPackages() {
                    return Arrays.asList(new MainReactPackage(), new CustomReactPackage());
                }
            };
        }
        return reactNativeHost;
    }
}
