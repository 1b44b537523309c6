package com.mm.android.olddevicemodule.share.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the old-device pages.
 */
public class ActivityNavigator {
    public static void navigate(Activity activity, Class<? extends Activity> page, Bundle extras) {
        activity.startActivity(new Intent(activity, page).putExtras(extras));
    }
}
