package com.mm.android.oemconfigmodule.config;

import android.content.Context;

import com.mm.android.mobilecommon.R;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The brand's feature switches, read once from res/raw/oem_config.json.
 */
public class OemConfig {
    private static OemConfig instance;
    private final JSONObject flags;

    OemConfig(JSONObject flags) {
        this.flags = flags;
    }

    public static synchronized OemConfig getInstance() {
        if (instance == null) {
            instance = new OemConfig(load(UnifiedApi.getAppProvider().getAppContext()));
        }
        return instance;
    }

    static JSONObject load(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.oem_config)) {
            byte[] bytes = new byte[in.available()];
            int read = in.read(bytes);
            return new JSONObject(new String(bytes, 0, Math.max(read, 0), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("res/raw/oem_config.json unreadable", e);
        }
    }

    public boolean isEnabled(String name) {
        return flags.optBoolean(name, false);
    }

    public boolean isCloudServiceSupported() {
        return isEnabled("cloudService");
    }

    public boolean isAiDetectionSupported() {
        return isEnabled("aiDetection");
    }

    public boolean isToolSupported() {
        return isEnabled("tool");
    }

    public boolean isMoreServiceSupported() {
        return isEnabled("moreService");
    }
}
