package com.mm.android.easy4ip.me.entity;

/**
 * One entry of the Me tab's grids: its icon, its name and the type that says what it opens.
 */
public class MeFunctionInfo {
    private final int iconRes;
    private final String name;
    private final String type;

    public MeFunctionInfo(int iconRes, String name, String type) {
        this.iconRes = iconRes;
        this.name = name;
        this.type = type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
