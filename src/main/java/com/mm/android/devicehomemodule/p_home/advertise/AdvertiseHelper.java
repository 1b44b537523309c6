/*
 * Builds the ad header once from its layout and wires its taps. Both the picture and the target
 * page are read from AdvertisePreferences when used, so refresh reloads whatever image is stored
 * and a tap opens whatever URL is stored at that moment. The close button's action comes from the
 * caller; close only clears the stored flag.
 */
package com.mm.android.devicehomemodule.p_home.advertise;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mm.android.devicehomemodule.R;
import com.mm.android.devicemodule.devicemainpage.advertise.AdvertisePreferences;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The ad above the device list (the one kept in the preferences): a tap opens its page, the close
 * button hides it for good.
 */
public class AdvertiseHelper {
    private final View headerView;
    private final ImageView picture;

    public AdvertiseHelper(final Context context, View.OnClickListener closeListener) {
        // Inflated with no parent, so the caller has to place the returned view itself.
        headerView = LayoutInflater.from(context).inflate(R.layout.home_advertise_header, null);
        picture = headerView.findViewById(R.id.iv_advertise);
        headerView.findViewById(R.id.iv_advertise_close).setOnClickListener(closeListener);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("url", new AdvertisePreferences().getAdvertiseUrl());
                // The context is cast to Activity here, so the helper must be built with an
                // activity context.
                UnifiedApi.getAppProvider().goWebView((Activity) context, data);
            }
        });
        // Loads the picture once at creation; a later change in the stored picture shows only
        // after another refresh call.
        refresh();
    }

    public View getHeaderView() {
        return headerView;
    }

    public void refresh() {
        ImageLoader.getInstance().displayImage(new AdvertisePreferences().getAdvertisePicUrl(), picture, DeviceMainPageHelper.createAdImageOptions());
    }

    public void close() {
        // Writes false under the key for having an ad; the header view stays on screen until the
        // caller removes it.
        PreferenceHelper.getInstance(headerView.getContext()).putBoolean("HOME_LIST_ADVERTISE_HAS", false);
    }
}
