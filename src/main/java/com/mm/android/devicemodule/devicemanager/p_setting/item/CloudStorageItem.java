package com.mm.android.devicemodule.devicemanager.p_setting.item;

import android.app.Activity;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * The cloud storage row of an own channel: the state of its cloud storage (in use, also when about
 * to expire; expired; not open); a tap opens the purchase page (request 214).
 */
public class CloudStorageItem<T extends IBaseView> extends LinkItem<T> {
    private final DHChannel channel;

    public CloudStorageItem(T view, DHChannel channel) {
        super(view, channel.hasAbilityInDevice("CloudStorage") && OemConfig.getInstance().isCloudStorageEnabled() && !channel.isShared(),
                R.string.device_setting_cloud_storage, R.drawable.dsetting_icon_cloud_localstoragesetting);
        this.channel = channel;
        settingItem.setContent(view.getContextInfo().getString(stateText(channel.getStorageStrategyStatus())));
    }

    /** A cloud storage plan's state in words (this row's and the live view's): "soonExpire" is still in use. */
    public static int stateText(String status) {
        if (DHChannel.StorageStatus.using.name().equals(status) || "soonExpire".equals(status)) {
            return R.string.device_manager_storage_using;
        }
        return DHChannel.StorageStatus.expired.name().equals(status) ? R.string.device_manager_storage_expired : R.string.device_manager_not_open;
    }

    @Override
    public void onItemClick(View view) {
        UnifiedApi.getAppProvider().goCloudStorageActivity((Activity) viewRef.get().getContextInfo(), channel.getDeviceId(), channel.getChannelId(), 214);
    }
}
