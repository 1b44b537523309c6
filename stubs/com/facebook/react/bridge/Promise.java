/*
 * Stand-in for React Native's promise: a native method settles the script's call through it.
 */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
