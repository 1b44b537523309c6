package com.mm.android.mobilecommon.eventbus.event.country;

/**
 * A country picked in the country list: its name as shown and its ISO code.
 */
public class CountrySelectedEvent {
    public final String countryName;
    public final String countryCode;

    public CountrySelectedEvent(String countryName, String countryCode) {
        this.countryName = countryName;
        this.countryCode = countryCode;
    }
}
