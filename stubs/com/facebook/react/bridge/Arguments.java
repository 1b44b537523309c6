/*
 * Stand-in for React Native's argument factory: maps are plain Java maps here.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap() {
            private final Map<String, String> values = new HashMap<>();

            @Override
            public void putString(String key, String value) {
                values.put(key, value);
            }
        };
    }
}
