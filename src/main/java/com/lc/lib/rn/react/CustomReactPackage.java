/*
 * Supplies React Native with the app's native modules; each call builds a new list holding a
 * single DHBridgeNative tied to the given React context.
 */
package com.lc.lib.rn.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own native modules for React Native pages.
 */
public class CustomReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new DHBridgeNative(reactContext));
        return modules;
    }
}
