package com.mm.android.devicemodule.devicemanager.base;

import android.view.View;

import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * Base of the device pages: initViews (which subclasses call first through super) sets the title
 * bar up with initTitle, and the title bar anchors the loading pop-up.
 */
public abstract class BaseDeviceActivity<T extends MvpPresenter> extends BaseManagerActivity<T> {
    private View titleView;

    @Override
    protected void initViews() {
        titleView = initTitle();
        super.initViews();
    }

    /** Sets the title bar up; answers it, or null for a page without one. */
    protected View initTitle() {
        return null;
    }

    @Override
    protected View getAnchorView() {
        return titleView;
    }
}
