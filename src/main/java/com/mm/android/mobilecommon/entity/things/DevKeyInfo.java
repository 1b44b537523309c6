package com.mm.android.mobilecommon.entity.things;

import java.io.Serializable;

/**
 * A key of a door lock as the key list shows it: its id, name and kind, whether it is the lock's
 * manager key (never edited here) and whether opening with it raises the hijack alarm.
 */
public class DevKeyInfo implements Serializable {
    public enum KeyType {password, card, fingerPrint, face}

    private final String keyId;
    private String name;
    private final KeyType type;
    private final boolean manager;
    private boolean hijackAlarm;

    public DevKeyInfo(String keyId, String name, KeyType type, boolean manager, boolean hijackAlarm) {
        this.keyId = keyId;
        this.name = name;
        this.type = type;
        this.manager = manager;
        this.hijackAlarm = hijackAlarm;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public KeyType getType() {
        return type;
    }

    public boolean isManager() {
        return manager;
    }

    public boolean isHijackAlarm() {
        return hijackAlarm;
    }

    public void setHijackAlarm(boolean hijackAlarm) {
        this.hijackAlarm = hijackAlarm;
    }
}
