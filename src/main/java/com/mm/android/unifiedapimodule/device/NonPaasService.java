package com.mm.android.unifiedapimodule.device;

import android.app.Activity;
import android.os.Bundle;

/**
 * Pages of older devices that are not reached through the platform (non-PaaS): their defence
 * (motion area) settings are set on the device itself, on a page of their own.
 */
public interface NonPaasService {
    /** Opens the defence settings of the device (bundle: device_id, channel_id) for a result. */
    void startDefenceSetting(Activity activity, int requestCode, Bundle bundle);
}
