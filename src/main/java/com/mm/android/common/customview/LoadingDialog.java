/*
 * A Dialog built in code: a vertical, centred layout with a spinner above one line of text that
 * setContent fills.
 */
package com.mm.android.common.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Spinner with an optional line of text, shown while a screen waits for a result.
 */
public class LoadingDialog extends Dialog {
    private final TextView contentView;

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        // The text starts empty, so only the spinner shows until setContent is called.
        contentView = new TextView(context);
        layout.addView(contentView);
        setContentView(layout);
        // Touches outside the dialog don't dismiss it, while back still can, since setCancelable
        // is left at the Dialog default.
        setCanceledOnTouchOutside(false);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }
}
