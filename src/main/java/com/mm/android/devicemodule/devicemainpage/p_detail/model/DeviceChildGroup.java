/*
 * Pairs a child type, fixed at construction, with the list of detail items of that type.
 */
package com.mm.android.devicemodule.devicemainpage.p_detail.model;

import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;

import java.util.List;

public class DeviceChildGroup {
    DeviceMainPageHelper.ChildType childType;

    List<DeviceDetailInfo> children;

    public DeviceChildGroup(DeviceMainPageHelper.ChildType childType) {
        this.childType = childType;
    }

    public DeviceMainPageHelper.ChildType getChildType() {
        return childType;
    }

    /**
     * Keeps the caller's list object, so later changes to that list show in getChildren and
     * childCount.
     */
    public void setChildren(List<DeviceDetailInfo> children) {
        this.children = children;
    }

    public List<DeviceDetailInfo> getChildren() {
        return children;
    }

    /**
     * Gives 0 for a null or empty list, so it can be called before setChildren.
     */
    public int childCount() {
        return children != null && children.size() > 0 ? children.size() : 0;
    }
}
