/*
 * Lists a device's local alarm channels as switch rows, one for each key in a SparseBooleanArray
 * that maps channel index to on/off state. A shared mode picks what every row shows: 0 shows the
 * stored switch state, 1 shows a loading indicator, and any other value shows a fetch-failed name.
 * Tapping a switch shows loading and passes the opposite state to the OnSwitchChangeListener.
 * setSwitchState records a channel's new state and sets the mode back to 0.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.widget.CommonItem;

public class LocalAlarmAdapter extends BaseAdapter {

    Context context;
    SparseBooleanArray switchStates;
    /**
     * setMode changes this and redraws. Both state setters reset it to 0.
     */
    int mode = 0;
    OnSwitchChangeListener listener;

    public LocalAlarmAdapter(Context context, SparseBooleanArray switchStates, OnSwitchChangeListener listener) {
        this.context = context;
        this.switchStates = switchStates;
        this.listener = listener;
        // A null map becomes an empty one, so getCount returns 0 instead of failing.
        if (this.switchStates == null) {
            this.switchStates = new SparseBooleanArray();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Only changes a channel that is already present. An index with no matching key is ignored and
     * nothing is redrawn, but the mode is still reset to 0.
     */
    public void setSwitchState(int index, boolean state) {
        this.mode = 0;
        for (int i = 0; i < this.switchStates.size(); i++) {
            int thes = this.switchStates.keyAt(i);
            if (index == thes) {
                this.switchStates.put(index, state);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Resets the mode without calling notifyDataSetChanged. The old array is cleared before it is
     * replaced, so a caller still holding it sees it emptied.
     */
    public void setSwitchStates(SparseBooleanArray switchStates) {
        this.mode = 0;
        this.switchStates.clear();
        this.switchStates = switchStates;
    }

    @Override
    public int getCount() {
        return switchStates.size();
    }

    @Override
    public Object getItem(int position) {
        return switchStates.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_common_item, null);
            holder.item = (CommonItem) convertView.findViewById(R.id.item_common_item);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder finalHolder = holder;
        finalHolder.item.setSubVisible(false);
        // A single channel gets the plain title. With several channels, the key plus one is
        // appended, so key 0 shows "1" and key 3 shows "4".
        if (this.switchStates.size() == 1) {
            finalHolder.item.setTitle(context.getString(R.string.device_manager_local_alarm));
        }
        else {
            finalHolder.item.setTitle(context.getString(R.string.device_manager_local_alarm) + (this.switchStates.keyAt(position) + 1));
        }
        // Modes other than 0 leave the switch alone, so a recycled row keeps the selection it
        // showed last.
        if (mode == 0) {
            finalHolder.item.setSwitchSelected(this.switchStates.valueAt(position));
        }
        else if (1 == mode) {
            finalHolder.item.setLoadingVisible(true);
        }
        else {
            finalHolder.item.setName(R.string.device_manager_get_failed);
        }
        // The switch's state is read at click time and its inverse is requested, so a switch
        // showing on sends false. The key, not the position, is passed as the channel id. With no
        // listener, nothing happens, not even the loading indicator.
        holder.item.setOnSwitchClickListener(new CommonItem.OnSwitchClickListener() {
            @Override
            public void onCommonSwitchClick(View v) {
                if (listener != null) {
                    finalHolder.item.setLoadingVisible(true);
                    listener.onSwitchChanged(switchStates.keyAt(position), !finalHolder.item.isSwitchSelected());
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        CommonItem item;
    }

    public interface OnSwitchChangeListener {
        void onSwitchChanged(int channelId, boolean selected);
    }
}
