/*
 * Builds the argument bundle for opening device pages: device id, an optional access-point or
 * channel id, the setting type and a request code.
 */
package com.mm.android.devicehomemodule.helper;

import android.os.Bundle;
import android.text.TextUtils;

import com.mm.android.mobilecommon.common.Constants;

public class DeviceMainPageHelper {

    public enum ChildType {
        AP,CHANNEL
    }
    public static int pageSize = 100;
    public static int requestSize = 32;

    public static Bundle buildDeviceBundle(Constants.ChildType type,String deviceId,String channelId, Constants.DeviceSettingType settingType, int requestCode){
        Bundle bundle = new Bundle();
        bundle.putString("device_id", deviceId);
        // A child id is stored only when it is non-empty, is not "-1" and a type is given; for
        // example type AP with "3" gives ap_id=3, while CHANNEL with "3" gives channel_id=3.
        if (!TextUtils.isEmpty(channelId) && !"-1".equalsIgnoreCase(channelId) && type != null){
            if(type == Constants.ChildType.AP){
                bundle.putString("ap_id", channelId);
            }else {
                bundle.putString("channel_id", channelId);
            }
        }
        // Stored as the ordinal, so readers map it back by position in DeviceSettingType; a null
        // settingType throws here.
        bundle.putInt("DEVICE_SETTING_TYPE_PARAM", settingType.ordinal());
        bundle.putInt("request_code", requestCode);
        return bundle;
    }

}
