package com.mm.android.easy4ip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: a user who is not logged in sees the guide pages.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, GuideActivity.class));
        finish();
    }
}
