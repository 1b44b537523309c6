package com.mm.android.mobilecommon.eventbus.event.device;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

/**
 * The account's message switch changed elsewhere: the home page goes back to all devices.
 */
public class MessageSwitchEvent extends BaseEvent {
    public MessageSwitchEvent() {
        super("message_switch");
    }
}
