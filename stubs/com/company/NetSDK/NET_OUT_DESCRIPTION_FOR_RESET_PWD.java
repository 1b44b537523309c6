/*
 * Stand-in for the device SDK's password-reset description (com.company.NetSDK, a native library that is not published).
 * The reserved contact (masked) and the QR text of a device whose password is to be reset.
 */
package com.company.NetSDK;

public class NET_OUT_DESCRIPTION_FOR_RESET_PWD {
    public byte[] szCellPhone = new byte[32];
    public byte[] szMailAddr = new byte[64];
    public byte[] szQrCode = new byte[128];
}
