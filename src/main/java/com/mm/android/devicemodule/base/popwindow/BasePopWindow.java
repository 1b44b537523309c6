package com.mm.android.devicemodule.base.popwindow;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A pop-up window of the device pages, shown over an activity by show(Activity).
 */
public abstract class BasePopWindow extends PopupWindow {

    protected BasePopWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
        setOutsideTouchable(true);
    }

    public abstract void show(Activity attachedActivity);

    /** Centres the window over the activity's content. */
    public void showOver(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), android.view.Gravity.CENTER, 0, 0);
    }
}
