/*
 * Reads a raw JSON resource into a JSONObject. The result goes either to a caller in this package
 * or, through load, to the OEM module's init. Any read or parse failure becomes an
 * IllegalStateException that names the resource id.
 */
package com.mm.android.oemconfigmodule.config;

import android.content.Context;

import com.mm.easy4ip.dhcommonlib.oem.OEMMoudle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Loads a server configuration (res/raw/oem_config_server*.json) into the OEM module.
 */
public class OemConfigLoader {

    public static void load(Context context, int rawResId) {
        OEMMoudle.getInstance().init(read(context, rawResId));
    }

    static JSONObject read(Context context, int rawResId) {
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            byte[] bytes = new byte[in.available()];
            int read = in.read(bytes);
            // Math.max turns a -1 from read (nothing read) into length 0, so the String is never
            // given a negative length.
            return new JSONObject(new String(bytes, 0, Math.max(read, 0), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("configuration " + rawResId + " unreadable", e);
        }
    }
}
