package com.mm.android.devicemodule.devicemanager.base;

import android.view.View;

import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * Base of the device pages: initViews (which subclasses call first through super) reads the intent
 * (handleIntent) and sets the title bar up with initTitle, and the title bar anchors the loading pop-up.
 */
public abstract class BaseDeviceActivity<T extends MvpPresenter> extends BaseManagerActivity<T> {
    private View titleView;

    @Override
    protected void initViews() {
        handleIntent();
        titleView = initTitle();
        super.initViews();
    }

    /** Reads what the page was opened with (before its views). */
    protected void handleIntent() {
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
