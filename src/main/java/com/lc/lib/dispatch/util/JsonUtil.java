/*
 * Converts dispatcher values to and from JSON text through one shared Gson instance with default
 * settings.
 */
package com.lc.lib.dispatch.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON of the dispatcher's parameters.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
