/*
 * start puts the gateway into the DEVICE_INFO extra and opens this activity, whose onCreate fills
 * the content area with a GatewayModeChangeFragment.
 */
package com.mm.android.devicemodule.devicemainpage.p_mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/** Hosts GatewayModeChangeFragment for the gateway in the DEVICE_INFO extra. */
public class GatewayModeChangeActivity extends BaseFragmentActivity {

    public static void start(Context context, DHDevice device) {
        context.startActivity(new Intent(context, GatewayModeChangeActivity.class).putExtra("DEVICE_INFO", device));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GatewayModeChangeFragment()).commit();
        }
    }

    /** Paints the status bar in the selected mode's colour. */
    public void setThemeColor(int color) {
        // Window.setStatusBarColor is available from API 21 and takes an ARGB colour value, not a
        // resource id.
        getWindow().setStatusBarColor(color);
    }
}
