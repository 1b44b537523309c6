package com.mm.android.mobilecommon.entity.device;

import com.mm.android.mobilecommon.entity.DataInfo;

import java.util.List;

/** A device named only by its ids: the device, its channels and its accessories. */
public abstract class BaseDeviceLite extends DataInfo implements Cloneable {
    public abstract String getDeviceId();

    public abstract List<String> getChannelIdList();

    public abstract List<String> getApIdList();

    public abstract String getProductId();

    @Override
    public BaseDeviceLite clone() throws CloneNotSupportedException {
        return (BaseDeviceLite) super.clone();
    }
}
