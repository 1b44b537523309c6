/*
 * Gives a list-style view one button per id in shortcutIds, reusing recycled views. setOnline and
 * setShareTips store state that every row shares, then redraw. A button counts as a share button
 * when its id is one of the two share strings. Only those buttons show the tips, and only when the
 * tips are not empty.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.entity.device.DHDevice;

import java.util.List;

/**
 * The shortcut buttons of a settings page, one per string resource id (its label; the button's
 * tag R.id.device_settings_shortcut_button_tag holds it). The share button shows the share tips;
 * an offline device's buttons are greyed.
 */
public class ShortcutAdapter extends BaseAdapter {
    private final Context context;
    private final List<Integer> shortcutIds;
    private final DHDevice device;
    /**
     * This starts true, so every button is enabled until setOnline(false) is called.
     */
    private boolean online = true;
    /**
     * It is null until set, which keeps the tips line hidden.
     */
    private String shareTips;

    public ShortcutAdapter(Context context, List<Integer> shortcutIds, DHDevice device) {
        this.context = context;
        this.shortcutIds = shortcutIds;
        this.device = device;
    }

    public void setOnline(boolean online) {
        this.online = online;
        notifyDataSetChanged();
    }

    public void setShareTips(String shareTips) {
        this.shareTips = shareTips;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shortcutIds.size();
    }

    @Override
    public Integer getItem(int position) {
        return shortcutIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_device_setting_shortcut, parent, false);
        int id = getItem(position);
        // The tag lets a click handler read the tapped button's string id without knowing its
        // position.
        view.setTag(R.id.device_settings_shortcut_button_tag, id);
        ((TextView) view.findViewById(R.id.shortcut_name)).setText(id);
        boolean share = id == R.string.mobile_common_device_share || id == R.string.shared_device;
        TextView tips = (TextView) view.findViewById(R.id.shortcut_tips);
        // Other rows get null too, because a recycled view may still hold a share row's tips.
        tips.setText(share ? shareTips : null);
        tips.setVisibility(share && !TextUtils.isEmpty(shareTips) ? View.VISIBLE : View.GONE);
        // Recordings stay open for an offline device; the others need it online.
        view.setEnabled(online || id == R.string.all_recordings);
        // Example: on an offline device the recordings button stays at alpha 1 while the others
        // drop to 0.4.
        view.setAlpha(view.isEnabled() ? 1f : 0.4f);
        return view;
    }
}
