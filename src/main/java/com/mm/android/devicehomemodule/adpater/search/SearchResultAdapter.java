/*
 * Shows a flat, mixed list of search hits as RecyclerView rows. Each row's type comes from the
 * item's class, its text from a lookup in the device cache made at bind time, and a tap goes to
 * the bound ExpandListener, with the callback chosen by the item's class. The list is kept as
 * passed in, so the caller's later changes to it show once the adapter is notified.
 */
package com.mm.android.devicehomemodule.adpater.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.android.devicehomemodule.R;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHApLite;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHChannelLite;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHIot;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.List;

/**
 * The search results: IoT items, devices (ParentItem) and their channels and accessories
 * (ChildItem, indented), by the names the device cache holds. A tap opens the item.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives taps: a parent passes its DHDeviceLite, a child its channel or accessory lite, and
     * any other item is passed as itself.
     */
    public interface ExpandListener {
        void onExpandParent(com.mm.android.mobilecommon.entity.device.DHDeviceLite deviceLite);

        void onExpandChild(Object dataInfo);

        void onExpandIot(Object dataInfo);
    }

    private final List<Object> items;
    private ExpandListener listener;

    public SearchResultAdapter(List<Object> items) {
        this.items = items;
    }

    public void bindExpandListener(ExpandListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // ChildItem rows are type 1 and get the indented child layout; parents and IoT items share
        // type 0.
        return items.get(position) instanceof ChildItem ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.device_search_child_item : R.layout.device_search_parent_item;
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is created; binding
        // finds its views by id.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Object item = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.search_item_name)).setText(name(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until bindExpandListener has been called, taps do nothing.
                if (listener == null) {
                    return;
                }
                if (item instanceof ParentItem) {
                    listener.onExpandParent(((ParentItem) item).getDeviceLite());
                } else if (item instanceof ChildItem) {
                    listener.onExpandChild(((ChildItem) item).getLite());
                } else {
                    listener.onExpandIot(item);
                }
            }
        });
    }

    /**
     * Because names are read from the device cache on each bind, a renamed item shows its new name
     * when it is bound again; an id the cache no longer holds gives an empty name.
     */
    private static String name(Object item) {
        if (item instanceof DHIot) {
            return ((DHIot) item).getName();
        }
        if (item instanceof ParentItem) {
            DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(((ParentItem) item).getDeviceLite().getDeviceId());
            return device == null ? "" : device.getName();
        }
        // An item that is neither DHIot nor ParentItem is taken to be a ChildItem; any other class
        // here throws ClassCastException.
        Object lite = ((ChildItem) item).getLite();
        if (lite instanceof DHChannelLite) {
            DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(((DHChannelLite) lite).getDeviceId(), ((DHChannelLite) lite).getChannelId());
            return channel == null ? "" : channel.getChannelName();
        }
        // A lite that is not a DHChannelLite is cast to DHApLite.
        DHAp ap = UnifiedApi.getDeviceCacheManager().getAp(((DHApLite) lite).getDeviceId(), ((DHApLite) lite).getApId());
        return ap == null ? "" : ap.getApName();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
