package com.mm.android.devicemodule.devicemanager.views.guideview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the tips of a settings page's rows one after the other, then tells the page (which loads
 * its rows' values only then). A page without tips is told at once.
 */
public class GuideViewBuilder {
    public interface OnShowListener {
        void onShow();
    }

    private final Activity activity;
    private final List<GuideItem> items = new ArrayList<>();

    public GuideViewBuilder(Activity activity) {
        this.activity = activity;
    }

    public GuideViewBuilder addGuideItem(GuideItem item) {
        items.add(item);
        return this;
    }

    public void show(OnShowListener listener) {
        showNext(0, listener);
    }

    private void showNext(final int index, final OnShowListener listener) {
        if (index >= items.size() || activity == null || activity.isFinishing()) {
            listener.onShow();
            return;
        }
        new AlertDialog.Builder(activity).setMessage(items.get(index).getTip())
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showNext(index + 1, listener);
                    }
                }).show();
    }
}
