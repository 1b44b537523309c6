package com.mm.android.easy4ip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * The launcher: a logged-in user goes straight to the main page, anyone else sees the guide pages.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UnifiedApi.getAccountProvider().isLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class).putExtra("splash2Main", true));
        } else {
            startActivity(new Intent(this, GuideActivity.class));
        }
        finish();
    }
}
