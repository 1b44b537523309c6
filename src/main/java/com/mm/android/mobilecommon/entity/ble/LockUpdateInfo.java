package com.mm.android.mobilecommon.entity.ble;

import com.mm.android.mobilecommon.entity.DataInfo;

/**
 * A lock's update state, kept on its LockBean and copied with it.
 */
public class LockUpdateInfo extends DataInfo implements Cloneable {

    @Override
    public LockUpdateInfo clone() throws CloneNotSupportedException {
        return (LockUpdateInfo) super.clone();
    }
}
