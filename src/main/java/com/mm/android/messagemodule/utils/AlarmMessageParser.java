package com.mm.android.messagemodule.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a pushed message (JSON): its alarm type and the device it comes from.
 */
public class AlarmMessageParser {
    private final String alarmType;
    private final String deviceId;

    private AlarmMessageParser(JSONObject message) {
        alarmType = message.optString("alarmType");
        deviceId = message.optString("deviceId");
    }

    public String getAlarmType() {
        return alarmType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public static class AlarmMessageParserBuilder {
        private final String content;

        public AlarmMessageParserBuilder(String content) {
            this.content = content;
        }

        public AlarmMessageParser build() throws JSONException {
            return new AlarmMessageParser(new JSONObject(content));
        }
    }
}
