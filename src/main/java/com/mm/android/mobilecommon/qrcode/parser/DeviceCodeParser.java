package com.mm.android.mobilecommon.qrcode.parser;

/**
 * Reads a device QR code. A code is either "KEY:value" fields (SN serial, DT device type, SC safety
 * code), separated by commas, semicolons or line breaks and optionally in braces, or the bare
 * serial number.
 */
public class DeviceCodeParser {
    public static DeviceCodeInfo parse(int appType, String text) {
        DeviceCodeInfo info = new DeviceCodeInfo();
        String content = text.trim().replaceAll("^\\{|\\}$", "");
        if (!content.contains(":")) {
            info.setSerialNumber(content);
            return info;
        }
        for (String field : content.split("[,;\\n]")) {
            int colon = field.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = field.substring(0, colon).trim().toUpperCase(java.util.Locale.US);
            String value = field.substring(colon + 1).trim();
            if (key.equals("SN")) {
                info.setSerialNumber(value);
            } else if (key.equals("DT")) {
                info.setDeviceType(value);
            } else if (key.equals("SC")) {
                info.setSafetyCode(value);
            }
        }
        return info;
    }
}
