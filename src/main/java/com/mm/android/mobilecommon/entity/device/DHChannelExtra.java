/*
 * Maps one row of the DHChannelExtra table through ORMLite, linking a device id and channel id to
 * livePublicExpire. That is the one field a caller can change after construction.
 */
package com.mm.android.mobilecommon.entity.device;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** Per-channel data the device list does not carry: the live share's expiry, in seconds. */
@DatabaseTable(tableName = "DHChannelExtra")
public class DHChannelExtra implements Serializable {
    /**
     * ORMLite assigns this on insert; the two string ids are not declared unique here.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String deviceId;
    @DatabaseField
    private String channelId;
    @DatabaseField
    private long livePublicExpire;

    /**
     * ORMLite builds objects through a no-argument constructor when it reads rows, so this must
     * stay.
     */
    public DHChannelExtra() {
    }

    public DHChannelExtra(String deviceId, String channelId, long livePublicExpire) {
        this.deviceId = deviceId;
        this.channelId = channelId;
        this.livePublicExpire = livePublicExpire;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getChannelId() {
        return channelId;
    }

    public long getLivePublicExpire() {
        return livePublicExpire;
    }

    /**
     * Replaces only the expiry; the device and channel ids are fixed once built.
     */
    public void setLivePublicExpire(long livePublicExpire) {
        this.livePublicExpire = livePublicExpire;
    }
}
