package com.mm.android.usermodule.helper;

import android.text.TextUtils;

import com.mm.android.mobilecommon.utils.CountryUtils;

import java.util.Locale;

/**
 * Countries as the account screens show them: names in the phone's language and "+" calling
 * codes.
 */
public class CountryHelper {
    private static final CountryHelper INSTANCE = new CountryHelper();

    public static CountryHelper getInstance() {
        return INSTANCE;
    }

    /** The ISO code of a country given by code or by name ("" for none known). */
    public static String toCountryCode(String country) {
        if (TextUtils.isEmpty(country)) {
            return "";
        }
        for (String code : CountryUtils.getCountryCodes()) {
            if (code.equalsIgnoreCase(country) || INSTANCE.getCountryName(code).equalsIgnoreCase(country)) {
                return code;
            }
        }
        return country.length() == 2 ? country.toUpperCase(Locale.US) : "";
    }

    public String getCountryName(String countryCode) {
        return new Locale("", countryCode).getDisplayCountry();
    }

    /** "+86" for China; "" for a country not in the table. */
    public String getAreaCode(String countryCode) {
        String callingCode = CountryUtils.getCallingCode(countryCode);
        return callingCode == null ? "" : "+" + callingCode;
    }
}
