/*
 * Runs the battery row of a channel, device or accessory. The three public constructors reduce
 * each kind to a device id, a child id and an accessory flag, and make the row visible only when
 * that kind reports the Electric ability. load starts a timed query of the battery level and shows
 * loading until it finishes. It then writes either the lowest level with a percent sign or a
 * load-failed text. release cancels a query that is still running. Only the channel form gets a
 * target page, its batteries' sub page.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.item;

import android.os.Bundle;
import android.os.Message;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.p_setting.p_subpage.CommonSubPageActivity;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.BasePresenter;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.things.DeviceEletricInfo;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * The battery row of a channel, device or accessory with a battery (Electric ability): its lowest
 * battery level, read from the device; a channel's row opens its batteries' page.
 */
public class ElectricItemPresenter<T extends IBaseView> extends BasePresenter<T> {
    private final String deviceId;
    private final String childId;
    /**
     * True selects the accessory battery query in load; the channel and device forms use the plain
     * query.
     */
    private final boolean ap;
    private MessageCallback task;

    public ElectricItemPresenter(T view, DHChannel channel) {
        this(view, channel.getDeviceId(), channel.getChannelId(), false, channel.hasAbilityInDevice("Electric"));
        Bundle bundle = new Bundle();
        bundle.putString("DEVICE_SETTING_SUB_PAGE_TYPE", CommonSubPageActivity.SUB_PAGE_ELECTRIC);
        bundle.putSerializable("DHCHANNEL_INFO", channel);
        settingItem.setBundle(bundle);
        settingItem.setTargetClass(CommonSubPageActivity.class);
    }

    public ElectricItemPresenter(T view, DHDevice device) {
        // A device has no child, so its child id is empty.
        this(view, device.getDeviceId(), "", false, device.hasAbility("Electric"));
    }

    public ElectricItemPresenter(T view, DHAp ap) {
        this(view, ap.getDeviceId(), ap.getApId(), true, ap.hasAbility("Electric"));
    }

    private ElectricItemPresenter(T view, String deviceId, String childId, boolean ap, boolean visible) {
        super(view);
        this.deviceId = deviceId;
        this.childId = childId;
        this.ap = ap;
        settingItem.setVisible(visible);
        settingItem.setName(view.getContextInfo().getString(R.string.mobile_common_battery));
        settingItem.setIcon(R.drawable.dsetting_icon_ds_powersupply);
        settingItem.setArrowVisible(false);
    }

    @Override
    public void load() {
        // A new handler is made on every load and replaces the field, so release cancels only the
        // latest query.
        task = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void handleBusiness(Message msg) {
                // what == 1 means success, with a DeviceEletricInfo in obj; for example, a minimum
                // of 35 shows "35%". Any other code shows the load-failed text.
                settingItem.setContent(msg.what == 1 ? ((DeviceEletricInfo) msg.obj).getMinElectric() + "%"
                        : viewRef.get().getContextInfo().getString(R.string.device_manager_load_failed));
            }
        };
        if (ap) {
            UnifiedApi.getDeviceStateProvider().queryApElectric(deviceId, childId, task);
        } else {
            UnifiedApi.getDeviceStateProvider().queryElectric(deviceId, childId, task);
        }
    }

    @Override
    public void release() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
