package com.mm.android.devicemodule.devicemainpage.p_detail.entity;

import com.mm.android.mobilecommon.entity.device.DHAp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Accessories of one type, and which of them a scene mode arms (ids shared by all groups). */
public class ApGroupInfo {
    private final String groupName;
    private final List<DHAp> aps = new ArrayList<>();
    private final Set<String> checkedIds;

    public ApGroupInfo(String groupName, Set<String> checkedIds) {
        this.groupName = groupName;
        this.checkedIds = checkedIds;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<DHAp> getAps() {
        return aps;
    }

    public boolean isChecked(DHAp ap) {
        return checkedIds.contains(ap.getApId());
    }
}
