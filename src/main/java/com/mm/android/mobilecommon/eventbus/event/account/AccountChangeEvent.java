package com.mm.android.mobilecommon.eventbus.event.account;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

/**
 * The account's bound phone or e-mail changed.
 */
public class AccountChangeEvent extends BaseEvent {
    public AccountChangeEvent(String code) {
        super(code);
    }
}
