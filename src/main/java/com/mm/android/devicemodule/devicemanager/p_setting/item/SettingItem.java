package com.mm.android.devicemodule.devicemanager.p_setting.item;

import com.mm.android.devicemodule.devicemanager.p_setting.model.AlarmItemBuilder;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.BasePresenter;
import com.mm.android.mobilecommon.base.mvp.IBaseView;

/**
 * A settings row that opens another page, as its AlarmItemBuilder says; there is no value to load.
 */
public class SettingItem<T extends IBaseView> extends BasePresenter<T> {

    public SettingItem(T view, AlarmItemBuilder builder) {
        super(view);
        settingItem.setName(builder.getTitle());
        settingItem.setDescription(builder.getHint());
        settingItem.setIcon(builder.getIcon());
        settingItem.setTargetClass(builder.getTargetClass());
        settingItem.setBundle(builder.getBundle());
        settingItem.setVisible(builder.isEnable());
        settingItem.setEnabled(builder.isClickable());
    }

    @Override
    public void load() {
    }

    @Override
    public void release() {
    }
}
