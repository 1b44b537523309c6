/*
 * Reads the home-list advert settings (whether one exists, its id, picture URL and link URL) from
 * the shared preference helper under fixed keys, using the app context fetched from the app
 * provider when the object is created.
 */
package com.mm.android.devicemodule.devicemainpage.advertise;

import android.content.Context;

import com.mm.android.services.AppServices;
import com.mm.android.mobilecommon.utils.PreferenceHelper;

public class AdvertisePreferences {
    Context context = AppServices.getAppProvider().getAppContext();

    public boolean hasAdvertise(){
        // An advert counts as absent when the flag was never written, since false is the default.
        return PreferenceHelper.getInstance(context).getBoolean("HOME_LIST_ADVERTISE_HAS",false);
    }

    public long getAdvertiseId(){
        return PreferenceHelper.getInstance(context).getLong("HOME_LIST_ADVERTISE_ID");
    }

    public String getAdvertisePicUrl(){
        return PreferenceHelper.getInstance(context).getString("HOME_LIST_ADVERTISE_PIC_URL");
    }

    public String getAdvertiseUrl(){
        return PreferenceHelper.getInstance(context).getString("HOME_LIST_ADVERTISE_URL");
    }

}
