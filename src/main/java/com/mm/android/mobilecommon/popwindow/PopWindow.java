/*
 * Inflates the add-menu layout into a wrap-content popup and sends its two entries' taps to
 * whichever PopWindowListener was set last; the caller positions and shows it.
 */
package com.mm.android.mobilecommon.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mm.android.mobilecommon.R;

/**
 * The add menu below a page's add button: add a device by typing its code, or by scanning it.
 */
public class PopWindow extends PopupWindow {
    private PopWindowListener listener;

    public PopWindow(Context context) {
        // The last argument makes the popup focusable, so it takes key input such as back while it
        // is open.
        super(LayoutInflater.from(context).inflate(R.layout.mobile_common_add_pop_window, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.add_manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setPopWindowListener, or after it was given null, do nothing; the
                // popup is not dismissed here.
                if (listener != null) {
                    listener.onManualAdd();
                }
            }
        });
        getContentView().findViewById(R.id.add_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScanAdd();
                }
            }
        });
    }

    public void setPopWindowListener(PopWindowListener listener) {
        this.listener = listener;
    }
}
