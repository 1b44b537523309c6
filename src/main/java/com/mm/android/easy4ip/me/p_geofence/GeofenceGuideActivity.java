/*
 * One-page guide shown before the geofence settings. Its next button records, per user, that the
 * guide has been seen and then replaces the guide with GeofenceActivity.
 */
package com.mm.android.easy4ip.me.p_geofence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mm.android.easy4ip.R;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * First visit to the geofence settings: explains them once, then opens them.
 */
public class GeofenceGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence_guide);
        findViewById(R.id.geofence_guide_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long userId = UnifiedApi.getAccountProvider().getUserId();
                // Keyed by user id, so each account on the device sees the guide once; false marks
                // it as no longer to be shown.
                PreferenceHelper.getInstance(GeofenceGuideActivity.this).putBoolean("isShowGeofenceGuide_" + userId, false);
                startActivity(new Intent(GeofenceGuideActivity.this, GeofenceActivity.class));
                // finish keeps the guide out of the back stack, so Back from the settings skips
                // it.
                finish();
            }
        });
    }
}
