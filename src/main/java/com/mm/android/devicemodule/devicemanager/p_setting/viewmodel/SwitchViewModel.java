package com.mm.android.devicemodule.devicemanager.p_setting.viewmodel;

import android.view.View;

import com.mm.android.devicemodule.devicemanager.p_setting.entity.SwitchItemInfo;

/** A switch row's state (itemInfo) and what it does: load its state, answer a tap on the switch. */
public abstract class SwitchViewModel {
    protected final SwitchItemInfo itemInfo;

    public SwitchViewModel(SwitchItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    public SwitchItemInfo getItemInfo() {
        return itemInfo;
    }

    public void showLoading() {
        itemInfo.setLoading(true);
    }

    public void hideLoading() {
        itemInfo.setLoading(false);
    }

    public abstract void onSwitchClick(View view);

    public abstract void loadState();
}
