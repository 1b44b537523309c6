package com.mm.android.oemconfigmodule.config;

import com.mm.android.mobilecommon.R;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * What this build of the app offers. Every feature is on unless the build names it in the
 * string array "oem_disabled_features" (each entry a method's name without "is").
 */
public class OemConfig {
    private static OemConfig instance;
    private final Set<String> disabled;

    private OemConfig(Set<String> disabled) {
        this.disabled = disabled;
    }

    public static synchronized OemConfig getInstance() {
        if (instance == null) {
            instance = new OemConfig(new HashSet<>(Arrays.asList(UnifiedApi.getAppProvider().getAppContext()
                    .getResources().getStringArray(R.array.oem_disabled_features))));
        }
        return instance;
    }

    private boolean enabled(String feature) {
        return !disabled.contains(feature);
    }

    public boolean isAccountSwitchEnabled() {
        return enabled("AccountSwitchEnabled");
    }

    public boolean isAiDetectionEnabled() {
        return enabled("AiDetectionEnabled");
    }

    public boolean isAiDetectionSupported() {
        return enabled("AiDetectionSupported");
    }

    public boolean isCloudEnabled() {
        return enabled("CloudEnabled");
    }

    public boolean isCloudServiceSupported() {
        return enabled("CloudServiceSupported");
    }

    public boolean isCloudStorageEnabled() {
        return enabled("CloudStorageEnabled");
    }

    public boolean isCoverGuideEnabled() {
        return enabled("CoverGuideEnabled");
    }

    public boolean isCoverPreviewEnabled() {
        return enabled("CoverPreviewEnabled");
    }

    public boolean isCoverPreviewGuideEnabled() {
        return enabled("CoverPreviewGuideEnabled");
    }

    public boolean isDownloadProgressBarEnabled() {
        return enabled("DownloadProgressBarEnabled");
    }

    public boolean isFeatureEnabled() {
        return enabled("FeatureEnabled");
    }

    public boolean isGeeTestEnabled() {
        return enabled("GeeTestEnabled");
    }

    public boolean isMoreServiceSupported() {
        return enabled("MoreServiceSupported");
    }

    public boolean isOpenCloudServiceEnabled() {
        return enabled("OpenCloudServiceEnabled");
    }

    public boolean isPhoneRegisterPreferred() {
        return enabled("PhoneRegisterPreferred");
    }

    public boolean isSupportRecord() {
        return enabled("SupportRecord");
    }

    public boolean isSupportTimingGraphics() {
        return enabled("SupportTimingGraphics");
    }

    public boolean isToolSupported() {
        return enabled("ToolSupported");
    }

    public boolean isWifiCheckEnabled() {
        return enabled("WifiCheckEnabled");
    }
}
