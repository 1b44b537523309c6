package com.mm.android.lc.ipDevice.play;

import com.company.NetSDK.DEVICE_NET_INFO_EX;

import java.io.Serializable;

/**
 * What the LAN login hands to the LAN play screen: the device found by the search, the account
 * that logged in, the NetSDK session and what the device allows.
 */
public class IPPlayParams implements Serializable {
    public DEVICE_NET_INFO_EX ex;
    public int channelNum;
    public String username;
    public String password;
    public long loginSuccessHandle;
    public boolean useCompatibleMode;
    public boolean supportPtz;
    public boolean hasPtzRight;
}
