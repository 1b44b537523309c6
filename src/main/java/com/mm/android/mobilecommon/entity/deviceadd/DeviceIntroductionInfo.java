package com.mm.android.mobilecommon.entity.deviceadd;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The setup pictures and texts of a device model, by key (for example "SoftAPModeResultPromptImage",
 * "SoftAPModeResultIntroduction").
 */
public class DeviceIntroductionInfo implements Serializable {
    private HashMap<String, String> imageInfos = new HashMap<>();
    private HashMap<String, String> strInfos = new HashMap<>();

    public HashMap<String, String> getImageInfos() {
        return imageInfos;
    }

    public HashMap<String, String> getStrInfos() {
        return strInfos;
    }
}
