/*
 * Describes one cloud recording of a device channel as a play source. The constructor fixes which
 * record is meant: device SN, channel, record id, type, region and path. Encryption, password and
 * start offset are set afterwards. play does not read these fields itself; it calls
 * playCloudRecord on the controller it is given. isSame compares record ids only.
 */
package com.lorreno.videoview.command;

import com.lorreno.videoview.LCPlaySource;
import com.lorreno.videoview.PlayController;

/**
 * A cloud recording of a device channel, played by its record id from startTime seconds in.
 */
public class CloudRecordCamera extends LCPlaySource implements PlayCommandTarget {
    private String deviceSn;
    private int channelId;
    private long recordId;
    private String recordType;
    private String region;
    private String recordPath;
    private boolean encrypt;
    /**
     * transient, so Java serialization skips it wherever this object is serialized; it stays null
     * until setPassword is called.
     */
    private transient String password;
    /**
     * Seconds into the recording to begin from; 0 unless setStartTime is called.
     */
    private int startTime;

    public CloudRecordCamera(String deviceSn, int channelId, long recordId, String recordType, String region, String recordPath) {
        this.deviceSn = deviceSn;
        this.channelId = channelId;
        this.recordId = recordId;
        this.recordType = recordType;
        this.region = region;
        this.recordPath = recordPath;
    }

    @Override
    public void play(PlayController playController) {
        playController.playCloudRecord();
    }

    @Override
    public String getDeviceSn() {
        return deviceSn;
    }

    @Override
    public int getChannelIndex() {
        return channelId;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getRecordType() {
        return recordType;
    }

    public String getRegion() {
        return region;
    }

    public String getRecordPath() {
        return recordPath;
    }

    @Override
    public boolean isEncrypt() {
        return encrypt;
    }

    @Override
    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    @Override
    public boolean isSupportSpeedChange() {
        return true;
    }

    @Override
    public boolean isSame(com.lorreno.videoview.PlaybackCamera camera) {
        // Matches on record id alone: another CloudRecordCamera with the same id but a different
        // device or channel still counts as the same, and any other source type never does.
        return camera instanceof CloudRecordCamera && ((CloudRecordCamera) camera).recordId == recordId;
    }
}
