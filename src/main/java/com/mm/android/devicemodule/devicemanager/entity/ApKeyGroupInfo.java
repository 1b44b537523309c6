package com.mm.android.devicemodule.devicemanager.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The keys of an accessory lock of one kind (passwords, cards, fingerprints), under its title.
 */
public class ApKeyGroupInfo implements Serializable {
    private final String title;
    private final List<ApKeyInfo> keys = new ArrayList<>();

    public ApKeyGroupInfo(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void addKey(ApKeyInfo key) {
        keys.add(key);
    }

    public ApKeyInfo getKey(int position) {
        return keys.get(position);
    }

    public int getKeyCount() {
        return keys.size();
    }
}
