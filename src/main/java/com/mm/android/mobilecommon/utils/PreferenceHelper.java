/*
 * Wraps one private SharedPreferences file in a shared instance with typed getters and putters.
 * Each put writes through apply, so it returns before the value reaches disk. Objects go through
 * put and come back through get: put serializes the object, Base64-encodes the bytes and stores
 * them as a string under the key, and get reverses those steps.
 */
package com.mm.android.mobilecommon.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's key-value settings, kept in one SharedPreferences file. Objects are stored as their
 * serialized bytes.
 */
public class PreferenceHelper {
    private static final String FILE_NAME = "mobile_common_preferences";
    /**
     * getInstance is synchronized, so two threads can't each build their own instance.
     */
    private static PreferenceHelper instance;
    private final Context application;
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        // The instance keeps the application context rather than the caller's, so a static
        // reference never holds on to an activity.
        application = context.getApplicationContext();
        preferences = application.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** The helper of the context's application (a new application gets its own). */
    public static synchronized PreferenceHelper getInstance(Context context) {
        // Compared by identity: the helper is replaced only when the application context object
        // differs.
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as the empty string, not null; the two-argument form can tell them
        // apart.
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // A value that is not Serializable fails this cast; that failure, like an error while
            // writing, becomes an IllegalArgumentException naming the key.
            out.writeObject((Serializable) value);
        } catch (IOException | ClassCastException e) {
            throw new IllegalArgumentException("not serializable: " + key, e);
        }
        // NO_WRAP keeps the stored text on one line, and get decodes with the same flag.
        putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
    }

    /** The object stored under key, or defaultValue when there is none or it cannot be read. */
    public Object get(String key, Object defaultValue) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return defaultValue;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Bytes that fail to deserialize, or whose class can't be found, give defaultValue
            // rather than an exception.
            return defaultValue;
        }
    }
}
