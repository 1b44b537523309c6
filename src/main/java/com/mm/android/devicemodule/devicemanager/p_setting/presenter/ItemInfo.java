/*
 * Holds one row's display state as a data binding observable. Each setter of a drawn field calls
 * notifyChange, which tells the binding that every property may have changed. Presenters write
 * these fields and the binding reads them. The target class, bundle and request code are read by
 * BasePresenter.onItemClick when the row is tapped.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import android.os.Bundle;

import androidx.databinding.BaseObservable;

/**
 * What one row of a settings page shows: icon, name, content (right), description (below), its switch
 * or arrow (where its layout has one), and the page it opens (target class, bundle, request
 * code). The row's binding redraws it on each change.
 */
public class ItemInfo extends BaseObservable {
    private String name;
    private String content;
    private String description;
    private int icon;
    /**
     * Visible, enabled, arrow and switch all start true, so a row shows each of them until a
     * presenter turns it off.
     */
    private boolean visible = true;
    private boolean enabled = true;
    private boolean arrowVisible = true;
    private boolean switchVisible = true;
    private boolean checked;
    /**
     * Set true by BasePresenter.prepare before it calls load.
     */
    private boolean loaded;
    private boolean loading;
    /**
     * Starts as an empty Bundle, so onItemClick can put it into an intent for rows that never set
     * extras.
     */
    private Bundle bundle = new Bundle();
    /**
     * Below 0, onItemClick opens the target with startActivity. At 0 or above, it opens the target
     * for a result with this code; the default -1 means no result.
     */
    private int requestCode = -1;
    private Class<?> targetClass;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // notifyChange marks the whole row changed, not only the name, so the binding rereads
        // every field.
        notifyChange();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        notifyChange();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        notifyChange();
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
        notifyChange();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        notifyChange();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyChange();
    }

    public boolean isArrowVisible() {
        return arrowVisible;
    }

    public void setArrowVisible(boolean arrowVisible) {
        this.arrowVisible = arrowVisible;
        notifyChange();
    }

    public boolean isSwitchVisible() {
        return switchVisible;
    }

    public void setSwitchVisible(boolean switchVisible) {
        this.switchVisible = switchVisible;
        notifyChange();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        notifyChange();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        // No notifyChange here; setBundle and setRequestCode do not notify either, since only a
        // tap reads these values.
        this.loaded = loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyChange();
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
        notifyChange();
    }
}
