package com.mm.android.devicehomemodule.p_home.item;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

import java.util.List;

/**
 * A device of the shown group with the channels and accessories the group holds; its rows are
 * its sub-items. expand is the user's fold state of its children (not the list's expansion).
 */
public class DeviceEntity extends AbstractExpandableItem<MultiItemEntity> implements MultiItemEntity {
    private final DHDevice device;
    private final List<DHChannel> channels;
    private final List<DHAp> aps;
    private boolean expand = true;

    public DeviceEntity(DHDevice device, List<DHChannel> channels, List<DHAp> aps) {
        this.device = device;
        this.channels = channels;
        this.aps = aps;
    }

    public DHDevice getDevice() {
        return device;
    }

    public List<DHChannel> getChannels() {
        return channels;
    }

    public List<DHAp> getAps() {
        return aps;
    }

    /** A gateway's scene mode. */
    public String getStatusInfo() {
        return device.getSceneMode();
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    @Override
    public int getItemType() {
        return DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_DEVICE_TITLE.ordinal();
    }
}
