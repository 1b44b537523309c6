/*
 * Creates each pop-up, shows it, and returns it so the caller can configure or dismiss it. An
 * options window gets the options layout and a device with an optional channel. A state window
 * uses a shared layout and takes the most specific object passed: accessory, then channel, then
 * device. Each BasePopWindow gets showOver and then show, and show is where OptionsPopWindow and
 * ThirdPartyPopWindow attach their click listeners. The options buttons close the window first,
 * then either open the device settings or post a live-share event on the default EventBus.
 */
package com.mm.android.devicemodule.devicemainpage.views.popwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.common.customview.LoadingDialog;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.popwindow.BasePopWindow;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.common.Constants;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.eventbus.event.DeviceShareEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Builds and shows the pop-ups of the device pages: the live state of a device, channel or
 * accessory (DevicePopWindow), or the options of a device (settings, live share).
 */
public class PopWindowFactory {
    /**
     * In the first createPopWindow, DEVOPTIONS selects the options window and every other value
     * selects a state window.
     */
    public enum PopWindowType {DEVOPTIONS, LAN, WIFI, SIMCARD, NO_SIMCARD, POWER, LOCK, SIGNAL, ThirdPartyChime}

    public BasePopWindow createPopWindow(Activity activity, PopWindowType type, DHDevice device, DHChannel channel, DHAp ap) {
        BasePopWindow window;
        if (type == PopWindowType.DEVOPTIONS) {
            window = new OptionsPopWindow(LayoutInflater.from(activity).inflate(R.layout.device_pop_window_options, null), device, channel);
        } else {
            View content = LayoutInflater.from(activity).inflate(R.layout.device_pop_window_state, null);
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The order matters: an accessory wins even when a channel or device is also given,
            // then a channel; the device is used only when both are null.
            if (ap != null) {
                window = new DevicePopWindow(content, width, height, type, ap);
            } else if (channel != null) {
                window = new DevicePopWindow(content, width, height, type, channel);
            } else {
                window = new DevicePopWindow(content, width, height, type, device);
            }
        }
        // showOver comes before show here, the same as in the chime factory method.
        window.showOver(activity);
        window.show(activity);
        return window;
    }

    /** Shows a window that needs no device (the doorbell's third-party chime kinds). */
    public BasePopWindow createPopWindow(Activity activity, PopWindowType type) {
        // The window is returned so the caller can set its listener and its selected chime.
        BasePopWindow window = new ThirdPartyPopWindow(LayoutInflater.from(activity).inflate(R.layout.device_pop_window_third_party_chime, null));
        window.showOver(activity);
        window.show(activity);
        return window;
    }

    /** Shows the add menu below the anchor (the page's add button). */
    public com.mm.android.mobilecommon.popwindow.PopWindow showAddPopWindow(Activity activity, View anchor) {
        com.mm.android.mobilecommon.popwindow.PopWindow window = new com.mm.android.mobilecommon.popwindow.PopWindow(activity);
        // The menu is placed under the anchor with showAsDropDown's default offsets.
        window.showAsDropDown(anchor);
        return window;
    }

    /** Shows the spinner of a screen that waits for a device reply (anchor = the screen's title bar). */
    public LoadingDialog showLoadingDialog(Activity activity, View anchor) {
        // The dialog shows at once; keep the returned dialog to dismiss it when the reply arrives.
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        return dialog;
    }

    /** The options of a device (or of one channel): its settings, and the channel's live share. */
    static class OptionsPopWindow extends BasePopWindow {
        private final DHDevice device;
        /**
         * This is null for a whole device; it decides the channel id passed to settings and
         * whether live share is shown.
         */
        private final DHChannel channel;

        OptionsPopWindow(View contentView, DHDevice device, DHChannel channel) {
            super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.device = device;
            this.channel = channel;
        }

        @Override
        public void show(final Activity activity) {
            View content = getContentView();
            content.findViewById(R.id.option_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Without a channel, the settings page gets "-1" as the channel id; the child
                    // type is CHANNEL either way.
                    DeviceMainPageHelper.openDeviceSettings(activity, device.getDeviceId(), channel == null ? "-1" : channel.getChannelId(),
                            DeviceMainPageHelper.ChildType.CHANNEL, Constants.DeviceSettingType.DEV_SETTING);
                }
            });
            View share = content.findViewById(R.id.option_live_share);
            // Live share shows only for a channel whose isShared is false; with no channel it is
            // hidden.
            share.setVisibility(channel != null && !channel.isShared() ? View.VISIBLE : View.GONE);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DATA_CHANNEL", channel);
                    // The receiver finds the channel under "DATA_CHANNEL". The flag is true when
                    // the device's encrypt mode equals the custom mode's name, ignoring case.
                    bundle.putBoolean("deviceEncryptParam", DHDevice.EncryptMode.custom.name().equalsIgnoreCase(device.getEncryptMode()));
                    // This is posted rather than handled here; the subscribers to DeviceShareEvent
                    // on the default bus act on it.
                    EventBus.getDefault().post(new DeviceShareEvent(DeviceShareEvent.LIVE_SHARE, bundle));
                }
            });
        }
    }
}
