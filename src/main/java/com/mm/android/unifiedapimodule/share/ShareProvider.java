package com.mm.android.unifiedapimodule.share;

import android.os.Bundle;

/**
 * The sharing of devices: what a device shared with the account may do (its share details).
 */
public interface ShareProvider {
    /** Opens the share details of bundle's device_id (and channel_id or ap_id). */
    void goShareDetail(Bundle bundle);
}
