/*
 * Collects the cover settings for a CoverPresenter and creates it in build. Each setter returns
 * the builder so calls can chain. Every flag starts true, so only the parts to hide need a call.
 */
package com.mm.android.playmodule.controller.builder;

import android.app.Activity;

import com.mm.android.playmodule.controller.CoverPresenter;

/** Builds a CoverPresenter; everything shows unless turned off. */
public class CoverPresenterBuilder {
    private boolean coverVisible = true;
    private boolean titleVisible = true;
    private boolean stateVisible = true;
    private boolean showToolBar = true;
    /**
     * Null unless setActivity is called; it is passed to create as it is.
     */
    private Activity activity;
    private boolean supportShare = true;
    private boolean supportCloud = true;
    private boolean supportTalk = true;

    /**
     * This and the other two support setters are not create arguments; build copies them onto the
     * presenter afterwards.
     */
    public CoverPresenterBuilder setSupportShare(boolean supportShare) {
        this.supportShare = supportShare;
        return this;
    }

    public CoverPresenterBuilder setSupportCloud(boolean supportCloud) {
        this.supportCloud = supportCloud;
        return this;
    }

    public CoverPresenterBuilder setSupportTalk(boolean supportTalk) {
        this.supportTalk = supportTalk;
        return this;
    }

    public CoverPresenterBuilder setCoverVisible(boolean coverVisible) {
        this.coverVisible = coverVisible;
        return this;
    }

    public CoverPresenterBuilder setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
        return this;
    }

    public CoverPresenterBuilder setStateVisible(boolean stateVisible) {
        this.stateVisible = stateVisible;
        return this;
    }

    /** A window's toolbar (its title bar) shows. */
    public CoverPresenterBuilder setShowToolBar(boolean showToolBar) {
        this.showToolBar = showToolBar;
        return this;
    }

    public CoverPresenterBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public CoverPresenter build() {
        // The four visibility flags and the activity go to create. The three support flags are set
        // as fields on the presenter it returns, before it is handed back.
        CoverPresenter presenter = CoverPresenter.create(coverVisible, titleVisible, stateVisible, showToolBar, activity);
        presenter.supportShare = supportShare;
        presenter.supportCloud = supportCloud;
        presenter.supportTalk = supportTalk;
        return presenter;
    }
}
