package com.lorreno.lcsdk.utils;

import com.lorreno.lcsdk.rest.RestApi;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Helpers of the play SDK: request ids, argument checks, and the addresses of a device's streams
 * through a local P2P port.
 */
public class Utils {
    private static final AtomicLong lastUUID = new AtomicLong(System.currentTimeMillis());

    /**
     * A positive id, new on each call.
     */
    public static long generateUUID() {
        return lastUUID.incrementAndGet();
    }

    /**
     * True when any argument is null.
     */
    public static boolean checkNUll(Object... args) {
        for (Object arg : args) {
            if (arg == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Where the slices of a device's cloud recordings are fetched from.
     */
    public static String generateSlicePrefix(int aesMode, String deviceId) {
        return RestApi.getInstance().getHost() + "/";
    }

    private static String p2pBase(int port) {
        return "http://127.0.0.1:" + port;
    }

    public static String buildP2pUrl(int port, int channelId, int streamType, int encryptMode, int assistFrame) {
        return p2pBase(port) + "/live/" + channelId + "/" + streamType + "?encrypt=" + encryptMode + "&assist=" + assistFrame;
    }

    public static String buildDHHTTPP2pUrl(int port, int channelId, int streamType, int encryptMode, boolean sharedLink, int assistFrame) {
        return buildP2pUrl(port, channelId, streamType, encryptMode, assistFrame) + "&shared=" + sharedLink;
    }

    public static String buildDevRecordUrl(int port, int channelId, String recordType, long startTime, long endTime, int encryptMode) {
        return p2pBase(port) + "/record/" + channelId + "?type=" + recordType + "&start=" + startTime + "&end=" + endTime
                + "&encrypt=" + encryptMode;
    }

    public static String buildDHHTTPDevRecordUrl(int port, int channelId, String recordType, long startTime, long endTime, int encryptMode) {
        return buildDevRecordUrl(port, channelId, recordType, startTime, endTime, encryptMode);
    }

    public static String buildDevRecordUrlEx(int port, String fileId, int encryptMode) {
        return p2pBase(port) + "/file/" + fileId + "?encrypt=" + encryptMode;
    }

    public static String buildDHHTTPDevRecordUrlEx(int port, String fileId, int encryptMode) {
        return buildDevRecordUrlEx(port, fileId, encryptMode);
    }
}
