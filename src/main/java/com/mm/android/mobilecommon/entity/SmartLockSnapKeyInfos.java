package com.mm.android.mobilecommon.entity;

import java.util.List;

/**
 * The snap keys of a door lock, newest first, and how many of them are still unused.
 */
public class SmartLockSnapKeyInfos {
    private final List<SmartLockSnapKeyInfo> k5SnapKeyList;

    public SmartLockSnapKeyInfos(List<SmartLockSnapKeyInfo> k5SnapKeyList) {
        this.k5SnapKeyList = k5SnapKeyList;
    }

    public List<SmartLockSnapKeyInfo> getK5SnapKeyList() {
        return k5SnapKeyList;
    }

    public int getUnUsedKeyCount() {
        int count = 0;
        for (SmartLockSnapKeyInfo info : k5SnapKeyList) {
            if (info.getStatus() == SmartLockSnapKeyInfo.SnapKeyStatus.notUsed) {
                count++;
            }
        }
        return count;
    }
}
