package com.mm.android.mobilecommon.entity.message;

/**
 * The kinds of alarm and notice message the cloud pushes (the names it sends); a doorbell's call is
 * talkCall, an SOS alarm sosAlarm (the push's flags "talkCallId" and "sosAlarm").
 */
public enum UniAlarmMessageType {
    videoMotion, human, online, offline, offlineNotify, deviceShare, unbindDevice, friendAddRequest, friendAddResult,
    notOpenedDoor, sosStopAlarm, smartFriendAppear, smartHumanAppear, smartMixDetect, smartMobileDetect, smartPIR,
    smartPetAppear, smartStrangerAppear, smartVehicleAppear, smartVideoMotion, Away, Disarm, Home, talkCall, sosAlarm
}
