package com.mm.android.devicemodule.devicemanager.p_setting.item;

import com.mm.android.devicemodule.devicemanager.p_setting.presenter.BasePresenter;
import com.mm.android.mobilecommon.base.mvp.IBaseView;

/**
 * A row that opens a page its subclass starts itself (a web page or another module's page) on
 * a tap, and shows a value it knows at once.
 */
abstract class LinkItem<T extends IBaseView> extends BasePresenter<T> {
    LinkItem(T view, boolean visible, int nameRes, int iconRes) {
        super(view);
        settingItem.setVisible(visible);
        settingItem.setName(view.getContextInfo().getString(nameRes));
        settingItem.setIcon(iconRes);
        settingItem.setSwitchVisible(false);
    }

    @Override
    public void load() {
    }

    @Override
    public void release() {
    }
}
