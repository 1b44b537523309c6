package com.mm.android.devicemodule.devicemanager.views.guideview;

import android.view.View;

/**
 * A tip about one row of a settings page, shown once next to the row (its target view).
 */
public class GuideItem {
    private final String tip;
    private View targetView;

    public GuideItem(String tip) {
        this.tip = tip;
    }

    public String getTip() {
        return tip;
    }

    public View getTargetView() {
        return targetView;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }
}
