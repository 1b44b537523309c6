package com.mm.android.devicemodule.devicemanager.p_setting.model;

import android.os.Bundle;

/**
 * What a settings row that opens another page shows and opens: title, hint (below the title),
 * content (its value, on the right), icon, the page (target class) and its bundle; whether the device has the setting at all
 * (enable: a row without it is not shown), whether the row can be tapped (clickable), and whether
 * the user only has it shared without the right to change it.
 */
public class AlarmItemBuilder {
    String title;
    String hint;
    String content;
    int icon;
    Class<?> targetClass;
    Bundle bundle = new Bundle();
    boolean enable = true;
    boolean clickable = true;
    boolean shared;

    public AlarmItemBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlarmItemBuilder setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public AlarmItemBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public AlarmItemBuilder setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public AlarmItemBuilder setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
        return this;
    }

    public AlarmItemBuilder setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public AlarmItemBuilder setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public AlarmItemBuilder setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public AlarmItemBuilder setShared(boolean shared) {
        this.shared = shared;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public String getContent() {
        return content;
    }

    public int getIcon() {
        return icon;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isClickable() {
        return clickable && !shared;
    }
}
