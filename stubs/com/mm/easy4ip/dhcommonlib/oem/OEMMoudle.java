package com.mm.easy4ip.dhcommonlib.oem;

import org.json.JSONObject;

/**
 * Stand-in for the maker's OEM module (not served by a registry): holds the brand's ids and
 * server addresses, as the app's OEM configuration file hands them over through init.
 */
public class OEMMoudle {
    public enum ServerEnvironment {RELEASE, TESTING, DEBUG, CUSTOM}

    private static final OEMMoudle INSTANCE = new OEMMoudle();
    private JSONObject config = new JSONObject();

    public static OEMMoudle getInstance() {
        return INSTANCE;
    }

    public void init(JSONObject config) {
        this.config = config;
    }

    public String getProjectId() {
        return config.optString("projectId");
    }

    public String getAppId() {
        return config.optString("appId");
    }

    public String getViewWebAddress() {
        return config.optString("viewWebAddress");
    }

    public String getP2pAddress() {
        return config.optString("p2pAddress");
    }

    public int getP2pPort() {
        return config.optInt("p2pPort");
    }

    public String getAlarmAddress() {
        return config.optString("alarmAddress");
    }

    public int getIosAlarmPort() {
        return config.optInt("iosAlarmPort");
    }

    public int getAndroidAlarmPort() {
        return config.optInt("androidAlarmPort");
    }
}
