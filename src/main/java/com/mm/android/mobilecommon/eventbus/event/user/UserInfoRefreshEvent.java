package com.mm.android.mobilecommon.eventbus.event.user;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

/**
 * The user's profile is to be fetched again.
 */
public class UserInfoRefreshEvent extends BaseEvent {
    public UserInfoRefreshEvent(String code) {
        super(code);
    }
}
