package com.mm.android.mobilecommon.entity;

/**
 * The area a device's PIR sensor watches: which of its CELLS cells (left to right across its
 * field) and how far, in metres.
 */
public class PIRAreaInfo {
    public static final int CELLS = 8;
    private boolean[] cells;
    private int radius;

    public boolean[] getBoolArray() {
        return cells;
    }

    public int getRadius() {
        return radius;
    }
}
