package com.mm.android.unifiedapimodule.device;

import android.app.Activity;

/**
 * Handing a device over to another account.
 */
public interface DeviceManagerService {
    /** Opens the transfer page of the device for requestCode (RESULT_OK once it left the account). */
    void startTransferDevice(Activity activity, int requestCode, String deviceId, String catalog, boolean clearData);
}
