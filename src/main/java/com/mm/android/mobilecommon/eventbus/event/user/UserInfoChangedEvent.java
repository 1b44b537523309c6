package com.mm.android.mobilecommon.eventbus.event.user;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

/**
 * The user's profile changed on the cloud.
 */
public class UserInfoChangedEvent extends BaseEvent {
    public UserInfoChangedEvent(String code) {
        super(code);
    }
}
