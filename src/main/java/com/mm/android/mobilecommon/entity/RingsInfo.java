package com.mm.android.mobilecommon.entity;

/**
 * One of the rings a chime plays when its doorbell is pressed; checked = the one in use.
 */
public class RingsInfo {
    private final int index;
    private final String ringsName;
    private boolean checked;

    public RingsInfo(int index, String ringsName, boolean checked) {
        this.index = index;
        this.ringsName = ringsName;
        this.checked = checked;
    }

    public int getIndex() {
        return index;
    }

    public String getRingsName() {
        return ringsName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
