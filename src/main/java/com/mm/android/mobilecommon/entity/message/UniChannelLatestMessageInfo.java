package com.mm.android.mobilecommon.entity.message;

/** The latest message of a device's channel or accessory. */
public class UniChannelLatestMessageInfo {
    /** Whose messages: a channel's or an accessory's (AP). */
    public enum ChildType { Channel, Ap }
}
