package com.mm.android.deviceaddmodule.provider;

import android.content.Context;
import android.os.Message;

import com.mm.android.deviceaddmodule.event.DeviceAddEvent;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.deviceadd.DeviceAddProvider;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's device-add service: a bound device is fetched into the device list, a device's
 * password is kept in the preferences, and the end of the add closes its pages.
 */
public class DeviceAddProviderImpl implements DeviceAddProvider {

    @Override
    public void onDeviceBound(DeviceAddInfo info) {
        UnifiedApi.getDeviceProvider().refreshDevice(info.getDeviceSn(), new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
            }
        });
    }

    @Override
    public void saveDevicePwd(String sn, String password) {
        PreferenceHelper.getInstance(UnifiedApi.getAppProvider().getAppContext())
                .putString("device_pwd_" + sn, CryptoUtils.encrypt(password, sn));
    }

    @Override
    public void finishDeviceAdd(Context context) {
        EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.ADD_FINISHED));
        UnifiedApi.getAppProvider().startMainPage(context);
    }
}
