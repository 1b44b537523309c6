/*
 * Stand-in for React Native's back-button handler interface.
 */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
