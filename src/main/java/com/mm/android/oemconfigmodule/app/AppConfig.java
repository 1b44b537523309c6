package com.mm.android.oemconfigmodule.app;

import com.mm.android.oemconfigmodule.config.OemConfig;

/**
 * The app's own feature switches, from the same configuration file as OemConfig.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public boolean isGeofenceSupported() {
        return OemConfig.getInstance().isEnabled("geofence");
    }

    public boolean isOrderDisabled() {
        return OemConfig.getInstance().isEnabled("orderDisabled");
    }

    /** Whether the home page's message switch shows animated (GIF) icons. */
    public boolean useGifIcon() {
        return OemConfig.getInstance().isEnabled("gifIcon");
    }
}
