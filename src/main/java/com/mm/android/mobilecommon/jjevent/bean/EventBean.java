package com.mm.android.mobilecommon.jjevent.bean;

/**
 * A usage event that the app reports, by its type.
 */
public class EventBean {

    public enum EventType {
        sd_card_formatting, offline_switch_on, offline_switch_off;

        public final String type = name();
    }
}
