package com.mm.android.devicemodule.devicemanager.p_setting.viewmodel;

import androidx.fragment.app.Fragment;

import com.mm.android.devicemodule.devicemanager.p_setting.entity.SwitchItemInfo;

import java.lang.ref.WeakReference;

/** A switch row of a fragment's page; it holds the page weakly. */
public abstract class FragmentSwitchViewModel extends SwitchViewModel {
    protected final WeakReference<Fragment> fragmentRef;

    public FragmentSwitchViewModel(Fragment fragment, SwitchItemInfo itemInfo) {
        super(itemInfo);
        fragmentRef = new WeakReference<>(fragment);
    }
}
