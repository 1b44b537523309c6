/*
 * Stand-in for the device SDK's LAN search reply (com.company.NetSDK, a native library that is not published).
 * One device's answer to a LAN search; fixed-size byte fields as the SDK gives them.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class DEVICE_NET_INFO_EX implements Serializable {
    public int iIPVersion = 4;
    public byte[] szIP = new byte[64];
    public int nPort;
    public byte[] szMac = new byte[40];
    public byte[] szDetailType = new byte[64];
    public byte[] szSerialNo = new byte[48];
    public byte[] szDeviceID = new byte[48];
    public byte[] szUserName = new byte[64];
    public byte[] szPassWord = new byte[64];
    /** bits 0-1: 1 not initialised, 2 initialised; bits 6-7: 2 when the password can be reset */
    public byte byInitStatus;
    /** bit 0: the reset code goes to a reserved phone */
    public byte byPwdResetWay;
    /** functions the device offers before login (see SimulatedDevice.FUNC_LOG) */
    public int dwUnLoginFuncMask;
}
