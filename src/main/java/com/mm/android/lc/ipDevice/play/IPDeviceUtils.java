package com.mm.android.lc.ipDevice.play;

import com.company.NetSDK.INetSDK;
import com.mm.android.mobilecommon.entity.PtzReqParams;

import java.util.Locale;

/**
 * The LAN player's device helpers: the id a LAN device has in the P2P layer, and PTZ through
 * its NetSDK session.
 */
public class IPDeviceUtils {
    /** Serial numbers are matched without case; the P2P layer gets them in upper case. */
    public static String toP2PSn(String serial) {
        return serial.toUpperCase(Locale.US);
    }

    /** Moves or stops the channel's PTZ in the direction asked, a step of 8 for a long press, 4 for a short one. */
    public static boolean controlPtz(PtzReqParams params) {
        return INetSDK.PTZControl(params.getLoginHandle(), params.getChannelId(), params.getDirection().ordinal(),
                params.getDuration() == PtzReqParams.Duration.Long ? 8 : 4, params.getOperation() == PtzReqParams.Operation.Stop);
    }
}
