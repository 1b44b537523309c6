package com.mm.android.mobilecommon.entity.things;

import java.io.Serializable;

/**
 * One opening of a door lock: whose key, the key's kind, and the local time (yyyyMMdd'T'HHmmss).
 */
public class UnlockRecordInfo implements Serializable {
    public enum KeyType {password, face, card, fingerPrint, snapkey}

    private final String name;
    private final KeyType type;
    private final String localTime;

    public UnlockRecordInfo(String name, KeyType type, String localTime) {
        this.name = name;
        this.type = type;
        this.localTime = localTime;
    }

    public String getName() {
        return name;
    }

    public KeyType getType() {
        return type;
    }

    public String getLocalTime() {
        return localTime;
    }
}
