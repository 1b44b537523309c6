package com.mm.android.mobilecommon.entity;

import java.io.Serializable;
import java.util.TreeMap;

/** The values a device offers for a setting, by index, and the index it has set (-1: none). */
public class ResponseMapInfo implements Serializable {
    private final int index;
    private final TreeMap<Integer, String> responseMap;

    public ResponseMapInfo(int index, TreeMap<Integer, String> responseMap) {
        this.index = index;
        this.responseMap = responseMap;
    }

    public int getIndex() {
        return index;
    }

    public TreeMap<Integer, String> getResponseMap() {
        return responseMap;
    }
}
