package com.mm.android.devicemodule.devicemanager.model;

import com.mm.android.mobilecommon.entity.things.SecretKeyInfo;
import com.mm.android.mobilecommon.base.MessageCallback;
import android.util.SparseBooleanArray;
import java.util.List;
import com.mm.android.mobilecommon.entity.ring.UploadRingRequest;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.mobilecommon.entity.SummerTimeConfig;

/**
 * The device settings read from and written to the device through the cloud. Each call answers on
 * its callback: what 1 with the result in obj, else arg1 = the error code and obj = the
 * BusinessException. Set calls answer Boolean.TRUE once the device took the value.
 */
public interface IDeviceModel {
    // The setting sub pages.
    /** obj = Boolean: whether the channel's alarm messages are pushed to the phone. */
    void getChannelOnlineEnable(String deviceId, String channelId, MessageCallback callback);

    void setChannelOnlineEnable(String deviceId, String channelId, boolean enable, MessageCallback callback);

    /** obj = Boolean: whether the device reports the event ("callEvent", "offlineEvent"). */
    void getEventEnable(String deviceId, String type, MessageCallback callback);

    void setEventEnable(String deviceId, boolean enable, String type, MessageCallback callback);

    /** obj = ArrayList of TimeSlice: the weekly schedule named plan ("alarmPlan", "localRecordPlan", ...). */
    void getPeriods(String deviceId, String channelId, String plan, MessageCallback callback);

    void setPeriods(String deviceId, String channelId, String plan, List<TimeSlice> slices, MessageCallback callback);

    /** obj = Integer: how sensitive the channel's motion detection is, 1 to 5. */
    void getDetectSensitivity(String deviceId, String channelId, MessageCallback callback);

    void setDetectSensitivity(String deviceId, String channelId, int level, MessageCallback callback);

    /** obj = PIRAreaInfo: the cells the device's PIR watches and how far. */
    void getPirArea(String deviceId, MessageCallback callback);

    /** points: which cells are watched (cell index to true). */
    void setPirArea(String deviceId, int radius, SparseBooleanArray points, MessageCallback callback);

    /** obj = Integer: the fill light's level, 1 to 5. */
    void getFillLightLevel(String deviceId, String channelId, MessageCallback callback);

    void setFillLightLevel(String deviceId, String channelId, int level, MessageCallback callback);

    /** obj = String: the night mode ("Intelligent", "FullColor", "Infrared", "Off"). */
    void getNightMode(String deviceId, String channelId, MessageCallback callback);

    void setNightMode(String deviceId, String channelId, String mode, MessageCallback callback);

    /** obj = List of Long {total, used} in bytes: the device's storage card; error 12002 = no card. */
    void getSdcardCapacity(String deviceId, MessageCallback callback);

    /** obj = the format's state (a DeviceConstant.FormatStatus name). */
    void formatSdcard(String deviceId, MessageCallback callback);

    /** The device joins the Wi-Fi network ssid: obj = the CurWifiInfo it is on then. */
    void setWifi(String deviceId, String ssid, String password, MessageCallback callback);

    // The settings pages.
    /** obj = Boolean: whether the channel's image is flipped. */
    void getOverturnStatus(String deviceId, String channelId, MessageCallback callback);

    void setOverturnStatus(String deviceId, String channelId, boolean reverse, MessageCallback callback);

    void rebootDevice(String deviceId, MessageCallback callback);

    /** obj = Boolean: whether the device keeps its log (RD ability). */
    /** obj = DeviceEletricInfo: the device's battery levels. */
    void getDeviceElectric(String deviceId, MessageCallback callback);

    void getDeviceLogState(String deviceId, MessageCallback callback);

    void setDeviceLogState(String deviceId, boolean enable, MessageCallback callback);

    /** The same switch for devices with the RDv2 ability. */
    void getDeviceLogStateV2(String deviceId, MessageCallback callback);

    void setDeviceLogStateV2(String deviceId, boolean enable, MessageCallback callback);

    /** obj = Boolean: the state of a function switch (e.g. "sound-light") of a device or channel. */
    void getFunctionSwitchStatus(String deviceId, String channelId, String type, MessageCallback callback);

    void setFunctionSwitchStatus(String deviceId, String channelId, String type, boolean enable, MessageCallback callback);

    /** Renames the device, or its channel when channelId is given. */
    void modifyDeviceName(String deviceId, String channelId, String name, MessageCallback callback);

    /** Renames an accessory; onlineWan = the accessory takes the name itself. */
    void modifyApName(String deviceId, String apId, String name, boolean onlineWan, MessageCallback callback);

    /** Passwords encrypted with the device id; error 3036 = the old password is wrong. */
    void modifyDevicePassword(String deviceId, String username, String oldPassword, String newPassword, MessageCallback callback);

    /** obj = the date format the device shows on its picture (e.g. "yyyy-MM-dd"). */
    void getTimeFormat(String deviceId, MessageCallback callback);

    void setTimeFormat(String deviceId, String format, MessageCallback callback);

    /** obj = the device's time zone and summer time (a SummerTimeConfig). */
    void getSummerTimeConfig(String deviceId, MessageCallback callback);

    /** Sends the time zone and the summer time of config's mode (begin/end empty = none). */
    void setSummerTimeConfig(String deviceId, SummerTimeConfig config, MessageCallback callback);

    /** obj = the name of the DHDeviceExtra.DeviceLoginType the device takes logins by. */
    void getLoginMode(String deviceId, MessageCallback callback);

    /** obj = Boolean: whether the device takes only TLS connections. */
    void getTlsState(String deviceId, MessageCallback callback);

    void setTlsState(String deviceId, boolean enable, MessageCallback callback);

    /** obj = the text of one value the device keeps (e.g. "volume", "sirenTime", "alarmDuration", "awayDelay"). */
    void getDeviceConfig(String deviceId, String name, MessageCallback callback);

    void setDeviceConfig(String deviceId, String name, String value, MessageCallback callback);

    /** obj = List of ApKeyGroupInfo: the accessory lock's keys by kind (DHDevice.KeyType order, under these titles). */
    void getApKeys(String deviceId, String apId, String[] groupTitles, MessageCallback callback);

    /** obj = List of IApSnapKeyItem: the accessory lock's temporary keys. */
    void getApSnapKeys(String deviceId, String apId, MessageCallback callback);

    void renameApKey(String deviceId, String apId, String keyId, String name, MessageCallback callback);

    /** obj = ApSnapKeyInfo: a new temporary key of the accessory lock for account, valid hours from now. */
    void obtainApSnapKey(String deviceId, String apId, String account, int hours, MessageCallback callback);

    /** obj = List of ApUnlockRecordInfo: the accessory lock's openings, latest first. */
    void getApUnlockRecords(String deviceId, String apId, MessageCallback callback);

    /** obj = List of CallRecordInfo: count of the device's calls after the first offset, newest first. */
    void getCallRecords(String deviceId, int offset, int count, MessageCallback callback);

    /** obj = List of DevKeyInfo: the door lock's keys. */
    void getLockKeys(String deviceId, String channelId, MessageCallback callback);

    /** obj = SecretKeyInfo: the settings of one of the door lock's keys. */
    void getLockKey(String deviceId, String channelId, String keyId, MessageCallback callback);

    void setLockKey(String deviceId, String channelId, String keyId, SecretKeyInfo key, MessageCallback callback);

    void deleteLockKey(String deviceId, String channelId, String keyId, MessageCallback callback);

    /** obj = SmartLockSnapKeyInfos: the door lock's snap keys, newest first. */
    void getSnapKeys(String deviceId, MessageCallback callback);

    /** obj = SmartLockSnapKeyInfo: a new unused snap key under name. */
    void createSnapKey(String deviceId, String name, MessageCallback callback);

    void deleteSnapKey(String deviceId, String keyId, MessageCallback callback);

    /** obj = the value of one of the door lock's settings (faceOpening, talksound, ...). */
    void getLockSetting(String deviceId, String channelId, String name, MessageCallback callback);

    void setLockSetting(String deviceId, String channelId, String name, Object value, MessageCallback callback);

    /** obj = List of UnlockRecordInfo: the door lock's openings, newest first. */
    void getUnlockRecords(String deviceId, MessageCallback callback);

    /** Arms (enable) or disarms the gateway's accessory. */
    void setApEnable(String deviceId, String apId, boolean enable, MessageCallback callback);

    /** obj = List of the names of the cameras linked to the device, or to its accessory apId (may be null). */
    void getLinkedCameras(String deviceId, String apId, MessageCallback callback);

    /** obj = List of the names of the doorbells the chime rings for. */
    void getRelatedDoorbells(String deviceId, MessageCallback callback);

    /** obj = RingstoneConfig: the rings of type ("device", "accessory" alarm tones, "reply" voice replies) and the one in use. */
    void getRings(String deviceId, String type, MessageCallback callback);

    void setRing(String deviceId, String type, int index, MessageCallback callback);

    /** Deletes a recorded ring. */
    void deleteRing(String deviceId, String type, int index, MessageCallback callback);

    /** Uploads a recording (8 kHz 16-bit PCM); obj = its url. */
    void uploadRingAudio(String deviceId, byte[] audio, MessageCallback callback);

    /** Adds the uploaded ring under its name; error 3061 = a ring has that name. */
    void uploadRing(String deviceId, UploadRingRequest request, MessageCallback callback);

    /** obj = List of RelateChimeInfo: the chimes the doorbell rings (related) or could ring. */
    void getChimes(String deviceId, boolean related, MessageCallback callback);

    void relateChimes(String deviceId, List<String> chimeIds, MessageCallback callback);

    void cancelRelateChime(String deviceId, String chimeId, MessageCallback callback);

    /** obj = List of RingsInfo: the rings the doorbell's chimes play, the one in use checked. */
    void getChimeRings(String deviceId, MessageCallback callback);

    /** Plays the ring on the chimes (play) or makes it the one in use. */
    void setChimeRing(String deviceId, int index, boolean play, MessageCallback callback);

    /** obj = the DeviceShareInfo of a channel (channelId "" = the whole device). */
    void getChannelShareInfo(String deviceId, String channelId, MessageCallback callback);

    /** obj = the DeviceShareInfo of an accessory. */
    void getApShareInfo(String deviceId, String apId, MessageCallback callback);

    /** obj = List of SignalStrengthInfo: the signals the accessory reports to its gateway. */
    void getApSignalStrength(String deviceId, String apId, MessageCallback callback);

    /** Drops the replies still to come. */
    void release();
}
