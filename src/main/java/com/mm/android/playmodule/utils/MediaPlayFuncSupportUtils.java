package com.mm.android.playmodule.utils;

import android.text.TextUtils;

import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.command.ChannelCapabilities;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * What a channel can do in the player, read from its abilities (its own or its device's) and its
 * share state. Abilities: "PT" pan/tilt, "PTZ" pan/tilt with zoom, "PTZAuth" PTZ needs the
 * owner's permission, "AudioTalk" and "TSV1"/"TSV2" talk, "Audio" sound, "Siren", "WhiteLight",
 * "FishEye", "Panorama", "HSEncrypt" encrypted stream, "CallByRtsp"/"CallByHttp" doorbell talk,
 * "CloseCamera" the camera can be closed.
 */
public final class MediaPlayFuncSupportUtils {
    public enum TalkType {
        NORMAL, CALL_BY_RTSP, CALL_BY_HTTP
    }

    private MediaPlayFuncSupportUtils() {
    }

    private static boolean has(DHChannel channel, DHDevice device, String ability) {
        return channel != null && channel.hasAbility(ability) || device != null && device.hasAbility(ability);
    }

    private static boolean isOwner(DHChannel channel) {
        return channel != null && !channel.isShared();
    }

    public static boolean hasFunction(DHChannel channel, DHDevice.Function function) {
        return channel != null && channel.hasShareFuncion(function);
    }

    public static boolean isDeviceOwner(DHDevice device, DHChannel channel) {
        return isOwner(channel);
    }

    /** A camera status of "on" is the close-camera switch turned on, as the home cards and the sheet read it. */
    public static boolean isCameraClosed(DHChannel channel, DHDevice device) {
        return channel != null && DHChannel.CameraStatus.on.name().equals(channel.getCameraStatus());
    }

    /** Only the owner may open a closed camera. */
    public static boolean canOpenCamera(DHChannel channel) {
        return isOwner(channel) && channel.hasAbilityInDevice("CloseCamera");
    }

    /** An encrypted stream with no password known for it yet. */
    public static boolean isAuthRequired(DHChannel channel, DHDevice device, PlaybackCamera camera) {
        return channel != null && channel.isStreamEncrypt() && camera instanceof ChannelCapabilities
                && TextUtils.isEmpty(((ChannelCapabilities) camera).getPassword());
    }

    /** An encrypted stream still locked by the device's default key (no custom key set). */
    public static boolean hasUnsetEncryptKey(DHChannel channel, DHDevice device) {
        return channel != null && channel.isStreamEncrypt() && device != null && device.getEncryptModeIntValue() == 0;
    }

    public static boolean hasPtzAbility(DHChannel channel, DHDevice device) {
        return has(channel, device, "PT") || has(channel, device, "PTZ");
    }

    public static boolean isPtzVisible(DHChannel channel, DHDevice device) {
        return hasPtzAbility(channel, device);
    }

    public static boolean isSupportPtzMove(DHChannel channel, DHDevice device) {
        return hasPtzAbility(channel, device);
    }

    public static boolean isSupportNewPtzZoom(DHChannel channel, DHDevice device) {
        return has(channel, device, "PTZ");
    }

    public static boolean isSupportPtzPanel(DHChannel channel, DHDevice device) {
        return hasPtzAbility(channel, device);
    }

    /** PTZ may be moved: the channel has it and is online; a shared one needs the configure function. */
    public static boolean isPtzControllable(DHChannel channel, DHDevice device) {
        return hasPtzAbility(channel, device) && channel.isOnline() && hasFunction(channel, DHDevice.Function.configure);
    }

    public static boolean needPtzAuth(DHDevice device) {
        return device.hasAbility("PTZAuth");
    }

    public static boolean isSupportVr(DHChannel channel, DHDevice device) {
        return has(channel, device, "FishEye");
    }

    public static boolean isSupportDefaultView(DHChannel channel, DHDevice device) {
        return has(channel, device, "Panorama");
    }

    public static boolean isSupportSiren(DHChannel channel, DHDevice device) {
        return has(channel, device, "Siren");
    }

    public static boolean isSupportWhiteLight(DHChannel channel, DHDevice device) {
        return has(channel, device, "WhiteLight");
    }

    public static boolean isSupportSound(DHChannel channel, DHDevice device) {
        return has(channel, device, "Audio");
    }

    public static boolean isSupportTalk(DHChannel channel, DHDevice device) {
        return has(channel, device, "AudioTalk") || isSupportNewTalk(channel, device);
    }

    /** Talk over the device's HTTP talk protocol. */
    public static boolean isSupportNewTalk(DHChannel channel, DHDevice device) {
        return has(channel, device, "TSV1") || has(channel, device, "TSV2");
    }

    /** The talk button shows for a channel that talks; a shared one needs the talk granted. */
    public static boolean isTalkVisible(DHChannel channel, DHDevice device) {
        return isSupportTalk(channel, device) && hasFunction(channel, DHDevice.Function.videoMonitor);
    }

    public static TalkType getTalkType(DHDevice device) {
        if (device.hasAbility("CallByRtsp")) {
            return TalkType.CALL_BY_RTSP;
        }
        if (device.hasAbility("CallByHttp")) {
            return TalkType.CALL_BY_HTTP;
        }
        return TalkType.NORMAL;
    }

    /** The app sells cloud storage. */
    public static boolean isCloudStorageSupported() {
        return com.mm.android.oemconfigmodule.config.OemConfig.getInstance().isCloudStorageEnabled();
    }

    /** The record's picture may be shown as its cover: a cloud record, or a device record of a device that keeps pictures. */
    public static boolean isCoverSupported(DHChannel channel, DHDevice device, PlaybackCamera camera) {
        return !(camera instanceof com.lorreno.videoview.command.DevRecordCamera) || (device != null && device.hasAbility("RecordPicture"));
    }

    /** The device keeps records of the type (device records: a card). */
    public static boolean supportsRecordType(DHDevice device, com.mm.android.mobilecommon.entity.RecordInfo.RecordType type) {
        return device != null && (type != com.mm.android.mobilecommon.entity.RecordInfo.RecordType.DeviceLocal || device.hasAbility("LocalStorage"));
    }

    /** A device record is played by its time span, not by its file (a device without file playback). */
    public static boolean isPlaybackByTime(DHDevice device, com.mm.android.mobilecommon.entity.RecordInfo.RecordType type) {
        return type == com.mm.android.mobilecommon.entity.RecordInfo.RecordType.DeviceLocal && device != null && !device.hasAbility("PBSV1") && !device.hasAbility("PBSV2");
    }

    /** What plays may be recorded on the phone. */
    public static boolean isSupportRecord(DHChannel channel, DHDevice device) {
        return device != null;
    }

    /** A device whose records are kept with its own key (high-security encryption). */
    public static boolean isSecurityDevice(DHDevice device) {
        return device != null && device.hasAbility("HSEncrypt");
    }
}
