/*
 * Holds an accessory-lock key as an id and a title, both fixed when it is built. Being
 * Serializable, it can be put into Intent or Bundle extras.
 */
package com.mm.android.devicemodule.devicemanager.entity;

import java.io.Serializable;

/**
 * A key of an accessory lock (its name).
 */
public class ApKeyInfo implements Serializable {
    private final String keyId;
    private final String title;

    public ApKeyInfo(String keyId, String title) {
        this.keyId = keyId;
        this.title = title;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getTitle() {
        return title;
    }
}
