package com.mm.android.playmodule.controller;

import android.app.Activity;

/**
 * What a screen's windows show over their video: the cover picture, the title and the state
 * (offline, closed, password, tap to play ...); built with CoverPresenterBuilder.
 */
public class CoverPresenter {
    final boolean coverVisible;
    final boolean titleVisible;
    final boolean stateVisible;
    final boolean showToolBar;
    final Activity activity;
    /** the covers offer sharing, cloud storage and talk */
    public boolean supportShare = true;
    public boolean supportCloud = true;
    public boolean supportTalk = true;

    public static CoverPresenter create(boolean coverVisible, boolean titleVisible, boolean stateVisible, boolean showToolBar, Activity activity) {
        return new CoverPresenter(coverVisible, titleVisible, stateVisible, showToolBar, activity);
    }

    public boolean isCoverVisible() {
        return coverVisible;
    }

    private CoverPresenter(boolean coverVisible, boolean titleVisible, boolean stateVisible, boolean showToolBar, Activity activity) {
        this.coverVisible = coverVisible;
        this.titleVisible = titleVisible;
        this.stateVisible = stateVisible;
        this.showToolBar = showToolBar;
        this.activity = activity;
    }
}
