package com.mm.android.oemconfigmodule.config;

import android.content.Context;

import com.mm.android.mobilecommon.R;
import com.mm.android.services.config.P2pConfig;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.json.JSONObject;


/**
 * The brand's feature switches and P2P key pair, read once from res/raw/oem_config.json.
 */
public class OemConfig implements P2pConfig {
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
        return OemConfigLoader.read(context, R.raw.oem_config);
    }

    public boolean isEnabled(String name) {
        return flags.optBoolean(name, false);
    }

    public boolean isCloudServiceSupported() {
        return isEnabled("cloudService");
    }

    /** The first alarm cover popup shows how to swipe between messages. */
    public boolean isCoverPreviewGuideEnabled() {
        return isEnabled("coverPreviewGuide");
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

    public boolean isCloudStorageEnabled() {
        return isEnabled("cloudStorage");
    }

    /** Records kept on a private cloud (another server than the public cloud's). */
    public boolean isPrivateCloudSupported() {
        return isEnabled("privateCloud");
    }

    /** Title bars show icons instead of words. */
    public boolean isIconTitleStyle() {
        return isEnabled("iconTitle");
    }

    /** Playback shows a record's download progress. */
    public boolean isDownloadProgressBarEnabled() {
        return isEnabled("downloadProgressBar");
    }

    /** Accounts of the home country register with a phone number first. */
    public boolean isPhoneRegisterPreferred() {
        return isEnabled("phoneRegisterPreferred");
    }

    /** Codes are only sent after the captcha (slide check) is passed. */
    public boolean isGeeTestEnabled() {
        return isEnabled("geeTest");
    }

    /** Account screens offer both a phone number and an e-mail address. */
    public boolean isAccountSwitchEnabled() {
        return isEnabled("accountSwitch");
    }

    /** Single-channel devices show the video encryption tip only when they have the MT ability. */
    public boolean isFeatureEnabled() {
        return isEnabled("mtEncryptionTip");
    }

    public boolean isWifiCheckEnabled() {
        return isEnabled("wifiCheck");
    }

    @Override
    public String getAppKey() {
        return flags.optString("p2pAppKey");
    }

    @Override
    public String getAppSecret() {
        return flags.optString("p2pAppSecret");
    }
}
