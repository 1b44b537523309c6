package com.mm.android.easy4ip.me.p_geofence;

import android.app.Activity;
import android.os.Bundle;

import com.mm.android.easy4ip.R;

/**
 * The geofence settings page (only offered where the configuration supports geofencing).
 */
public class GeofenceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence);
    }
}
