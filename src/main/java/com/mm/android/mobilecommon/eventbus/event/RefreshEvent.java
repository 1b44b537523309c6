package com.mm.android.mobilecommon.eventbus.event;

/**
 * The device lists are to be loaded again.
 */
public class RefreshEvent extends BaseEvent {
    public RefreshEvent(String code) {
        super(code);
    }
}
