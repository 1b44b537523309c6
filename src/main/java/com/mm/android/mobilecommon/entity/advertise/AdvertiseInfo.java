package com.mm.android.mobilecommon.entity.advertise;

import java.io.Serializable;

/** An advertisement of the device home page (as the cloud gives it): its picture and the page it opens. */
public class AdvertiseInfo implements Serializable {
    private String picUrl;
    private String url;

    public String getPicUrl() {
        return picUrl;
    }

    public String getUrl() {
        return url;
    }
}
