package com.lorreno.common.play;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the play engine's parameters (libCommonSDK): what one play request asks, as the
 * JSON that PlayWindow.playAsync reads. "kind" tells the stream: 0 RTSP address, 2 HLS (cloud)
 * address, 3 NetSDK handle, 4 local file, 5 DHHTTP address.
 */
public class PlayerParam {
    private final JSONObject json = new JSONObject();

    private void set(int kind, String keys, Object... values) {
        try {
            json.put("kind", kind);
            String[] names = keys.split(",");
            for (int i = 0; i < names.length; i++) {
                json.put(names[i], values[i]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A live or cloud (HLS) address. */
    public PlayerParam(String url, String slicePrefix, String psk, int encryptMode, int hlsType, int timeout, int channelId,
                       String recordType, String token) {
        set(2, "url,slicePrefix,psk,encryptMode,hlsType,timeout,channelId,recordType,token",
                url, slicePrefix, psk, encryptMode, hlsType, timeout, channelId, recordType, token);
    }

    /** A cloud recording whose address is known. */
    public PlayerParam(String url, String slicePrefix, String psk, int encryptMode, int hlsType, int timeout, int channelId,
                       String recordType, String token, int recordSecond, String pauseAnchorTime, String toleranceTime,
                       String deviceSn) {
        set(2, "url,slicePrefix,psk,encryptMode,hlsType,timeout,channelId,recordType,token,offsetTime,pauseAnchorTime,toleranceTime,deviceSn",
                url, slicePrefix, psk, encryptMode, hlsType, timeout, channelId, recordType, token, recordSecond, pauseAnchorTime,
                toleranceTime, deviceSn);
    }

    /** A cloud recording by the address the cloud gave for its id. */
    public PlayerParam(String url, String slicePrefix, String psk, int encryptMode, long offsetTime, int timeout, int hlsType,
                       String extraInfo, String token, float speed, String userName, String password, String deviceSn) {
        set(2, "url,slicePrefix,psk,encryptMode,offsetTime,timeout,hlsType,extraInfo,token,speed,userName,password,deviceSn",
                url, slicePrefix, psk, encryptMode, offsetTime, timeout, hlsType, extraInfo, token, (double) speed, userName,
                password, deviceSn);
    }

    /** A device's stream straight over DHHTTP, by serial. */
    public PlayerParam(boolean isPlayback, String deviceSn, String userName, String password, int channelId, String subType,
                       float speed, boolean tls, String startTime) {
        set(5, "isPlayback,deviceSn,userName,password,channelId,subType,speed,tls,startTime",
                isPlayback, deviceSn, userName, password, channelId, subType, (double) speed, tls, startTime);
    }

    public PlayerParam(String localFile) {
        set(4, "localFile", localFile);
    }

    public PlayerParam(int channelId, int streamMode, long handle, long startTime, long endTime, int recordType) {
        set(3, "isPlayback,channelId,streamMode,handle,startTime,endTime,recordType",
                true, channelId, streamMode, handle, startTime, endTime, recordType);
    }

    public PlayerParam(int channelId, int streamMode, long handle) {
        set(3, "isPlayback,channelId,streamMode,handle", false, channelId, streamMode, handle);
    }

    public PlayerParam(long handle, long sid) {
        set(3, "isPlayback,handle,sid", false, handle, sid);
    }

    /** An RTSP recording. */
    public PlayerParam(boolean isPlayback, String url, String userName, String password, int encryptMode, String psk,
                       long offsetTime, long endTime, boolean tls, String requestId, float speed, String deviceSn) {
        set(0, "isPlayback,url,userName,password,encryptMode,psk,offsetTime,endTime,tls,requestId,speed,deviceSn",
                isPlayback, url, userName, password, encryptMode, psk, offsetTime, endTime, tls, requestId, (double) speed,
                deviceSn);
    }

    /** An RTSP live stream. */
    public PlayerParam(boolean isPlayback, String url, String userName, String password, int encryptMode, String psk,
                       long offsetTime, boolean tls, String requestId, String deviceSn) {
        set(0, "isPlayback,url,userName,password,encryptMode,psk,offsetTime,tls,requestId,deviceSn",
                isPlayback, url, userName, password, encryptMode, psk, offsetTime, tls, requestId, deviceSn);
    }

    /** A DHHTTP recording. */
    public PlayerParam(boolean isPlayback, String url, String userName, String password, int encryptMode, String psk,
                       long offsetTime, String deviceSn, String extra, boolean tls, String requestId, float speed, String wsseKey) {
        set(5, "isPlayback,url,userName,password,encryptMode,psk,offsetTime,deviceSn,extra,tls,requestId,speed,wsseKey",
                isPlayback, url, userName, password, encryptMode, psk, offsetTime, deviceSn, extra, tls, requestId, (double) speed,
                wsseKey);
    }

    /** A DHHTTP stream shared through a handle key. */
    public PlayerParam(boolean isPlayback, String url, String userName, String password, int encryptMode, String psk,
                       long offsetTime, String deviceSn, String extra, int sharedLinkMode, String handleKey, boolean tls) {
        set(5, "isPlayback,url,userName,password,encryptMode,psk,offsetTime,deviceSn,extra,sharedLinkMode,handleKey,tls",
                isPlayback, url, userName, password, encryptMode, psk, offsetTime, deviceSn, extra, sharedLinkMode, handleKey, tls);
    }

    /** A DHHTTP live stream. */
    public PlayerParam(boolean isPlayback, String url, String userName, String password, int encryptMode, String psk,
                       long offsetTime, String deviceSn, String extra, int sharedLinkMode, String handleKey, boolean tls,
                       String requestId, String wsseKey) {
        set(5, "isPlayback,url,userName,password,encryptMode,psk,offsetTime,deviceSn,extra,sharedLinkMode,handleKey,tls,requestId,wsseKey",
                isPlayback, url, userName, password, encryptMode, psk, offsetTime, deviceSn, extra, sharedLinkMode, handleKey, tls,
                requestId, wsseKey);
    }

    /** The play request's id, which every callback of it carries. */
    public void setContext(String context) {
        set(json.optInt("kind"), "context", context);
    }

    public String toJsonString() {
        return json.toString();
    }
}
