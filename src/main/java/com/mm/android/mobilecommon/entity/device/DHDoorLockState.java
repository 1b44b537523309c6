package com.mm.android.mobilecommon.entity.device;

/** A lock state pushed for a door lock (a DHDevice.LockState name) and the object it is about. */
public class DHDoorLockState {
    public String state;
    public String objectType;
}
