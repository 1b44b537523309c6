/*
 * Each row shows the safe-mode label for SafeMode and the compatible label for any other mode,
 * with a tick when the item is checked. A tap makes that row the only checked item, redraws the
 * list, and then reports the item, so the listener sees the new state.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.entity.DeviceLoginModeInfo;
import com.mm.android.mobilecommon.entity.device.DHDeviceExtra;

import java.util.List;

/**
 * The login modes, the chosen one ticked; a tap chooses a mode and tells the listener.
 */
public class DeviceLoginModeAdapter extends CommonAdapter<DeviceLoginModeInfo> {
    public interface OnItemSelectListener {
        void onItemSelected(DeviceLoginModeInfo info);
    }

    /**
     * This is called on every tap with no null check, so a listener must be passed to the
     * constructor.
     */
    private final OnItemSelectListener listener;

    public DeviceLoginModeAdapter(int layoutId, List<DeviceLoginModeInfo> data, Context context, OnItemSelectListener listener) {
        super(layoutId, data, context);
        this.listener = listener;
    }

    @Override
    public void bindView(ViewHolder holder, final DeviceLoginModeInfo item, int position, ViewGroup parent) {
        ((TextView) holder.findView(R.id.common_item_name_tv)).setText(item.getMode() == DHDeviceExtra.DeviceLoginType.SafeMode
                ? R.string.device_manager_login_mode_safe : R.string.device_manager_login_mode_compatible);
        // INVISIBLE, unlike GONE, keeps the tick's space in the row.
        holder.findView(R.id.common_item_checked_iv).setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (DeviceLoginModeInfo info : data) {
                    // The comparison is by reference, so only this exact item ends up checked; an
                    // equal copy elsewhere in data is cleared.
                    info.setChecked(info == item);
                }
                notifyDataSetChanged();
                // The listener is told only after the redraw, so the list already shows the new
                // choice.
                listener.onItemSelected(item);
            }
        });
    }
}
