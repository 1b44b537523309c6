package com.mm.android.mobilecommon.entity.rn;

/**
 * Opens the settings page of a device's React Native panel.
 */
public class StartRNSettingModule<T> extends StartRNHomeModule<T> {
    @Override
    protected String getModuleName() {
        return "LorreNoOverseasSetting";
    }
}
