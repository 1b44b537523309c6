package com.lc.lib.rn.react;

/**
 * A module's bundle as the cloud lists it: its key, version and download address.
 */
public class RNBundleInfo {
    private String moduleKey;
    private String version;
    private String url;

    public String getModuleKey() {
        return moduleKey;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
