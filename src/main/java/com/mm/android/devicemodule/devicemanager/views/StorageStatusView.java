package com.mm.android.devicemodule.devicemanager.views;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * The state of a device's storage card: its status line (a DHDevice.SdcardStatus name, or a text
 * such as a load failure) and how much of it is used, as text and as a bar.
 */
public class StorageStatusView extends LinearLayout {
    private final TextView statusView;
    private final TextView capacityView;
    private final ProgressBar usageBar;

    public StorageStatusView(Context context) {
        this(context, null);
    }

    public StorageStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        statusView = new TextView(context);
        capacityView = new TextView(context);
        usageBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        usageBar.setMax(100);
        capacityView.setVisibility(GONE);
        usageBar.setVisibility(GONE);
        addView(statusView);
        addView(usageBar);
        addView(capacityView);
    }

    /** A status name of DHDevice.SdcardStatus shows its text; anything else is shown as it is. */
    public void setStorageStatus(String status) {
        if (DHDevice.SdcardStatus.normal.name().equalsIgnoreCase(status)) {
            statusView.setText(R.string.device_manager_storage_normal);
        } else if (DHDevice.SdcardStatus.abnormal.name().equalsIgnoreCase(status)) {
            statusView.setText(R.string.device_manager_storage_abnormal);
        } else if (DHDevice.SdcardStatus.empty.name().equalsIgnoreCase(status)) {
            statusView.setText(R.string.device_manager_no_storage);
        } else if (DHDevice.SdcardStatus.recovering.name().equalsIgnoreCase(status)) {
            statusView.setText(R.string.device_manager_formatting);
        } else {
            statusView.setText(status);
        }
    }

    /** total and used in bytes. */
    public void setCapacity(long total, long used) {
        capacityView.setText(getContext().getString(R.string.device_manager_storage_capacity,
                Formatter.formatFileSize(getContext(), used), Formatter.formatFileSize(getContext(), total)));
        usageBar.setProgress(total > 0 ? (int) (used * 100 / total) : 0);
        capacityView.setVisibility(VISIBLE);
        usageBar.setVisibility(VISIBLE);
    }

    /** Whether the status line shows (the format page shows the status above this view itself). */
    public void setStorageStatusLayoutVisible(boolean visible) {
        statusView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
