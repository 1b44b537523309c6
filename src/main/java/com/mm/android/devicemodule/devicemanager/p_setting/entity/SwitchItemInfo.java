package com.mm.android.devicemodule.devicemanager.p_setting.entity;

import androidx.databinding.BaseObservable;

/**
 * What a switch row shows: title, tip below it, a status text (e.g. a load failure) in place of
 * the switch, whether it is on, loading, greyed out (disabled) or shown at all (supported). Its
 * binding redraws it on each change.
 */
public class SwitchItemInfo extends BaseObservable {
    private String title;
    private String tip;
    private String statusText;
    private boolean disabled;
    private boolean supported = true;
    private boolean checked;
    private boolean loading;

    public String getTitle() {
        return title;
    }

    public SwitchItemInfo setTitle(String title) {
        this.title = title;
        notifyChange();
        return this;
    }

    public String getTip() {
        return tip;
    }

    public SwitchItemInfo setTip(String tip) {
        this.tip = tip;
        notifyChange();
        return this;
    }

    public String getStatusText() {
        return statusText;
    }

    public SwitchItemInfo setStatusText(String statusText) {
        this.statusText = statusText;
        notifyChange();
        return this;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public SwitchItemInfo setDisabled(boolean disabled) {
        this.disabled = disabled;
        notifyChange();
        return this;
    }

    public boolean isSupported() {
        return supported;
    }

    public SwitchItemInfo setSupported(boolean supported) {
        this.supported = supported;
        notifyChange();
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public SwitchItemInfo setChecked(boolean checked) {
        this.checked = checked;
        notifyChange();
        return this;
    }

    public boolean isLoading() {
        return loading;
    }

    public SwitchItemInfo setLoading(boolean loading) {
        this.loading = loading;
        notifyChange();
        return this;
    }
}
