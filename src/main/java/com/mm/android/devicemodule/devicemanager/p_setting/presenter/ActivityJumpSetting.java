package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import com.mm.android.mobilecommon.base.mvp.IBaseView;

/**
 * A row that opens another page (SettingIntentBuilder says which); a row that is not enabled
 * shows but does not open it.
 */
public class ActivityJumpSetting<T extends IBaseView> extends BasePresenter<T> {

    public ActivityJumpSetting(T view, SettingIntentBuilder builder) {
        super(view);
        settingItem.setName(builder.title);
        settingItem.setTargetClass(builder.targetActivity);
        settingItem.setBundle(builder.extras);
        settingItem.setEnabled(builder.enable);
    }

    @Override
    public void load() {
    }

    @Override
    public void release() {
    }
}
