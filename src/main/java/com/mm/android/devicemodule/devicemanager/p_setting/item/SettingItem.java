package com.mm.android.devicemodule.devicemanager.p_setting.item;

import android.os.Bundle;

import com.mm.android.devicemodule.devicemanager.p_setting.model.AlarmItemBuilder;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.BasePresenter;
import com.mm.android.mobilecommon.base.mvp.IBaseView;

/**
 * A settings row that opens another page, as its AlarmItemBuilder says, or shows a value; there is
 * no value to load. Rows that show what the page hears about them take it in updateData.
 */
public class SettingItem<T extends IBaseView> extends BasePresenter<T> {

    public SettingItem(T view, AlarmItemBuilder builder) {
        super(view);
        settingItem.setName(builder.getTitle());
        settingItem.setDescription(builder.getHint());
        settingItem.setContent(builder.getContent());
        settingItem.setArrowVisible(builder.getTargetClass() != null);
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

    /** A value the page heard about this row (e.g. a broadcast's state). */
    public void updateData(Bundle data) {
    }
}
