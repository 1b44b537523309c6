/*
 * Opens the arming setup for one scene mode of a gateway. start passes the mode name as MODE and
 * the device as DEVICE_INFO. The activity hosts a GatewayModeConfigFragment and lets it handle the
 * back button first.
 */
package com.mm.android.devicemodule.devicemainpage.p_mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/** Hosts GatewayModeConfigFragment for one scene mode (MODE) of the gateway in DEVICE_INFO. */
public class GatewayModeConfigActivity extends BaseFragmentActivity {
    private GatewayModeConfigFragment fragment;

    public static void start(Context context, String mode, DHDevice device) {
        context.startActivity(new Intent(context, GatewayModeConfigActivity.class).putExtra("MODE", mode).putExtra("DEVICE_INFO", device));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment replaces the content on every create, including after recreation, so the
        // field always points to the fragment on screen.
        fragment = new GatewayModeConfigFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment's onBackPressed returns true when it handled the press; only otherwise does
        // the activity close.
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
