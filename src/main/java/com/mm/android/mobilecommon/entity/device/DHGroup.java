/*
 * Home-page group with a numeric id and a name that come with the data, plus a selection flag that
 * the edit page sets.
 */
package com.mm.android.mobilecommon.entity.device;

import com.mm.android.mobilecommon.entity.DataInfo;

/** A device group of the home page. */
public class DHGroup extends DataInfo {
    private long groupId;
    private String groupName;
    /**
     * Transient, so Java serialization leaves it out and a group read back from a stream comes
     * back unselected.
     */
    private transient boolean selected;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /** Ticked on the group edit page. */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
