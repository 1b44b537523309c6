package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import android.os.Bundle;

/**
 * What a row that opens another page needs: its title, the page, the page's extras, and whether
 * the row can be tapped.
 */
public class SettingIntentBuilder {
    String title;
    Class<?> targetActivity;
    Bundle extras = new Bundle();
    boolean enable = true;

    public SettingIntentBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public SettingIntentBuilder setTargetActivity(Class<?> targetActivity) {
        this.targetActivity = targetActivity;
        return this;
    }

    public SettingIntentBuilder setExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    public SettingIntentBuilder setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }
}
