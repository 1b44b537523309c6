/*
 * Describes a recording stored on a device and how to play it back. It holds the device serial and
 * channel, the record and play time ranges, credentials, and encryption, stream and TLS settings.
 * The capability string passed to setAbilitySupport sets three flags that isHttpPlaySupport,
 * getEncryptMode and isSupportSpeedChange read, so call it before those are queried. play checks
 * that the controller has a window before it starts device record playback. Equality, and
 * therefore isSame, compares only the device serial and the channel id. toString serializes the
 * object with Gson, which skips the transient password fields.
 */
package com.lorreno.videoview.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorreno.videoview.LCPlaySource;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.PlayController;
import com.lorreno.videoview.ObjectUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.unifiedapimodule.UnifiedApi;

public class DevRecordCamera extends LCPlaySource implements PlayCommandTarget, ChannelCapabilities {
    /**
     * Defaults to 2 and is reported by getPlat unless setPlat changes it.
     */
    private int plat = 2;
    private int channelId;
    private String deviceSn;
    private long recordStartTime;
    private long recordEndTime;
    /**
     * Holds the numeric code "0" to "3" produced by setStreamType, not the stream name; it is null
     * until that setter runs.
     */
    public String streamType;
    private String shareState;
    private long startTime;
    private long endTime;
    private boolean isEasy4ip = false;
    private String username;
    /**
     * Transient, so the Gson output of toString omits it, as it does pwd.
     */
    private transient String password;
    private transient String pwd;
    private String recordEventType;
    private int offsetTime;
    private String fileName;
    /**
     * 1 when the abilities report PBSV1 or PBSV2 and RTSP is not forced, otherwise 0;
     * isHttpPlaySupport returns it.
     */
    private int isOpt = 0;
    private boolean isSupportTCM;
    private boolean isSupportSpeed;
    private boolean isEncrypt;
    private boolean isNonPassDevice = false;
    private boolean tlsEnable;
    private String mStreamEntryAddr;
    /**
     * Starts at 0 and changes only through its setter.
     */
    private int offsetTimeForNvrRecord = 0;
    private String mSalt;
    public void setBackupDid(String backupDid) {
        this.backupDid = backupDid;
    }

    private String backupDid;


    public int getOffsetTimeForNvrRecord() {
        return offsetTimeForNvrRecord;
    }

    public void setOffsetTimeForNvrRecord(int offsetTimeForNvrRecord) {
        this.offsetTimeForNvrRecord = offsetTimeForNvrRecord;
    }

    public boolean isNonPassDevice() {
        return isNonPassDevice;
    }

    public void setNonPassDevice(boolean nonPassDevice) {
        isNonPassDevice = nonPassDevice;
    }

    /**
     * A null argument leaves all three flags unchanged. Matching is by substring, so "PBSV2,TCM"
     * gives isOpt 1, TCM true and speed false. The stored preference "isForceRTSP" (default false)
     * overrides the PBSV result and forces isOpt back to 0.
     */
    public void setAbilitySupport(String abilities) {
        if (abilities != null) {
            isOpt = (abilities.contains("PBSV1") || abilities.contains("PBSV2")) ? 1 : 0;
            boolean isForce = PreferenceHelper.getInstance(UnifiedApi.getAppProvider().getAppContext())
                    .getBoolean("isForceRTSP", false);
            if (isForce) {
                isOpt = 0;
            }
            isSupportTCM = abilities.contains("TCM");
            isSupportSpeed = abilities.contains("LRRF");
        }
    }

    @Override
    public void play(PlayController cellWindow) {
        // Without a play window it logs and returns, and playback is not started.
        if (ObjectUtils.isNull(cellWindow.getPlayWindow())) {
            LogUtils.debug("DevRecordCamera", "play cellWindow.getPlayWindow() == null");
            return;
        }
        cellWindow.playDeviceRecord();
    }

    @Override
    public int isHttpPlaySupport() {
        return isOpt;
    }

    public int getOffsetTime() {
        return offsetTime;
    }

    public void setOffsetTime(int offsetTime) {
        this.offsetTime = offsetTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String getDeviceSn() {
        return deviceSn;
    }

    @Override
    public int getChannelIndex() {
        // The channel index reported through the interface is the same value as the channel id.
        return getChannelId();
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    @Override
    public String getShareState() {
        return shareState;
    }

    public void setShareState(String shareState) {
        this.shareState = shareState;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public long getRecordEndTime() {
        return recordEndTime;
    }

    public void setRecordEndTime(long recordEndTime) {
        this.recordEndTime = recordEndTime;
    }

    public long getRecordStartTime() {
        return recordStartTime;
    }

    public void setRecordStartTime(long recordStartTime) {
        this.recordStartTime = recordStartTime;
    }

    @Override
    public boolean isEncrypt() {
        return isEncrypt;
    }

    @Override
    public void setEncrypt(boolean encrypt) {
        isEncrypt = encrypt;
    }

    /**
     * TCM support takes priority over the encrypt flag. For example, TCM true with isEncrypt false
     * gives 3; TCM false with isEncrypt true gives 1; both false give 0.
     */
    public int getEncryptMode() {
        if (isSupportTCM) {
            return 3;
        } else if (isEncrypt) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getPlat() {
        return plat;
    }

    public void setPlat(int plat) {
        this.plat = plat;
    }

    public String getStreamType() {
        return streamType;
    }

    /**
     * A null name is treated as "main". Names are mapped to codes, main→"0" and
     * extra1..extra3→"1".."3", and any other name, e.g. "sub", also becomes "0".
     */
    public void setStreamType(String streamType) {
        if (streamType == null) {
            streamType = "main";
        }
        switch (streamType) {
            case "main":
                this.streamType = "0";
                break;
            case "extra1":
                this.streamType = "1";
                break;
            case "extra2":
                this.streamType = "2";
                break;
            case "extra3":
                this.streamType = "3";
                break;
            default:
                this.streamType = "0";
        }
    }

    public String getRecordEventType() {
        return recordEventType;
    }

    public void setRecordEventType(String recordEventType) {
        this.recordEventType = recordEventType;
    }

    public boolean isEasy4ip() {
        return isEasy4ip;
    }

    public void setEasy4ip(boolean easy4ip) {
        isEasy4ip = easy4ip;
    }

    public void setTlsEnable(boolean tlsEnable) {
        this.tlsEnable = tlsEnable;
    }

    @Override
    public boolean isTlsEnable() {
        return tlsEnable;
    }

    @Override
    public String getStreamEntryAddr() {
        return mStreamEntryAddr;
    }

    public void setStreamEntryAddr(String streamEntryAddr) {
        this.mStreamEntryAddr = streamEntryAddr;
    }

    @Override
    public boolean isSame(PlaybackCamera ps) {
        return this.equals(ps);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof DevRecordCamera)) {
            return false;
        }
        DevRecordCamera dr = (DevRecordCamera) obj;
        // Calls equals on this object's serial, so deviceSn must be set before comparing. Time
        // ranges, stream type and credentials are ignored.
        if (this.getDeviceSn().equals(dr.getDeviceSn())
                && this.getChannelId() == dr.getChannelId()) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(this).toString();
    }

    public String getBackupDid() {
        return backupDid;
    }

    public String getSalt() {
        // Logs only whether a salt is present, never its value.
        LogUtils.debug("jdoe", "playDevRecord salt" + (mSalt == null ? " null" : " set"));
        return mSalt;
    }

    public void setSalt(String salt) {
        this.mSalt = salt;
    }

    @Override
    public boolean isSupportSpeedChange() {
        // Logs the current flag on every call before returning it.
        LogUtils.info("225650","当前是否支持倍速播放的逻辑" + isSupportSpeed);
        return isSupportSpeed;
    }
}
