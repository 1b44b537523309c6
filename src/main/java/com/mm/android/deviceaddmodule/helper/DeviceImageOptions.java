package com.mm.android.deviceaddmodule.helper;

import com.mm.android.deviceaddmodule.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How the add pages show a device's picture: the default device art until it loads or when it
 * can't, kept in memory and on disk.
 */
public class DeviceImageOptions {
    private static DisplayImageOptions options;

    public static synchronized DisplayImageOptions getDisplayOptions() {
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.adddevice_default)
                    .showImageForEmptyUri(R.drawable.adddevice_default)
                    .showImageOnFail(R.drawable.adddevice_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return options;
    }
}
