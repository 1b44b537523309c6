package com.mm.android.olddevicemodule.provider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.olddevicemodule.view.playfragment.MediaRemindRegionActivity;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.device.NonPaasService;

/**
 * The older (non-PaaS) devices' pages: a channel's motion detection area is set on the device, in
 * MediaRemindRegionActivity (given the channel's key as channel_uuid).
 */
public class NonPaasServiceImpl implements NonPaasService {
    @Override
    public void startDefenceSetting(Activity activity, int requestCode, Bundle bundle) {
        DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(bundle.getString("device_id"), bundle.getString("channel_id"));
        Intent intent = new Intent(activity, MediaRemindRegionActivity.class).putExtra("channel_uuid", channel == null ? null : channel.getUuid());
        activity.startActivityForResult(intent, requestCode);
    }
}
