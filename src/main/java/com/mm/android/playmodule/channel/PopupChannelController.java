package com.mm.android.playmodule.channel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.playmodule.R;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * The list of the account's channels in the live view's channel popup; a tap picks a channel
 * (its key) for the selected window.
 */
public class PopupChannelController {
    private final LinearLayout list;
    private final Listener listener;

    public interface Listener {
        void onChannelPicked(String channelUuid);
    }

    public PopupChannelController(LinearLayout list, Listener listener) {
        this.list = list;
        this.listener = listener;
    }

    /** Lists the cached channels again. */
    public void reload() {
        list.removeAllViews();
        for (DHDevice device : UnifiedApi.getDeviceCacheManager().getDeviceList()) {
            for (final DHChannel channel : device.getChannels()) {
                TextView item = new TextView(list.getContext());
                item.setTag(channel.getUuid());
                item.setPadding(32, 24, 32, 24);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onChannelPicked(channel.getUuid());
                    }
                });
                list.addView(item);
                updateChannel(channel, true);
            }
        }
    }

    /** Shows the channel's name, and with updateState whether it is online. */
    public void updateChannel(DHChannel channel, boolean updateState) {
        View item = list.findViewWithTag(channel.getUuid());
        if (item instanceof TextView) {
            String name = channel.getChannelName();
            if (updateState && !channel.isOnline()) {
                name = list.getResources().getString(R.string.play_module_channel_offline, name);
            }
            ((TextView) item).setText(name);
        }
    }
}
