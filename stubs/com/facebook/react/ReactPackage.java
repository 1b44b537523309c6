/*
 * Stand-in for React Native (com.facebook.react), which needs a JS engine that this host has not:
 * a package hands its native modules to the instance manager.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
