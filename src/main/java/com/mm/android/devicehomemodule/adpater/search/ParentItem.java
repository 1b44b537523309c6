package com.mm.android.devicehomemodule.adpater.search;

import com.mm.android.mobilecommon.entity.device.DHDeviceLite;

import java.util.ArrayList;
import java.util.List;

/** A found device, with the rows of its found channels or accessories. */
public class ParentItem {
    private final DHDeviceLite deviceLite;
    private List<Object> children = new ArrayList<>();

    public ParentItem(DHDeviceLite deviceLite) {
        this.deviceLite = deviceLite;
    }

    public DHDeviceLite getDeviceLite() {
        return deviceLite;
    }

    public void setChildren(List<Object> children) {
        this.children = children;
    }
}
