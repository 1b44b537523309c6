package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/**
 * An accessory (AP) that a gateway has paired: its id, type and name, and its picture.
 */
public class AddApResult implements Serializable {
    private String apId;
    private String apType;
    private String apName;
    private String apModel;
    private String imageUrl;

    public String getApId() {
        return apId;
    }

    public String getApType() {
        return apType;
    }

    public String getApName() {
        return apName;
    }

    public String getApModel() {
        return apModel;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
