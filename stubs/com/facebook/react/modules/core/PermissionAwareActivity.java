/*
 * Stand-in for React Native's marker of activities that answer permission requests.
 */
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
}
