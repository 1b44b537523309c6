package com.mm.android.easy4ip.me.settings.mycloud;

import com.mm.android.mobilecommon.base.BaseSingleFragmentActivity;

/**
 * Hosts the cloud-services page (route /app/activity/MyCloudWebViewActivity); the extras become
 * the page's arguments, and back walks the page's history first.
 */
public class MyCloudWebViewActivity extends BaseSingleFragmentActivity<MyCloudWebViewFragment> {

    @Override
    protected MyCloudWebViewFragment createFragment() {
        return new MyCloudWebViewFragment();
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || !fragment.isBackPressBlocked()) {
            super.onBackPressed();
        }
    }
}
