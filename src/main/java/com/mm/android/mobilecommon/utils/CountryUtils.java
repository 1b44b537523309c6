package com.mm.android.mobilecommon.utils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The countries where accounts are kept, by ISO code, with the calling code of their phone
 * numbers. The app's home country is China.
 */
public class CountryUtils {
    private static final Map<String, String> CALLING_CODES = new LinkedHashMap<>();

    static {
        String[] table = {"CN", "86", "US", "1", "CA", "1", "GB", "44", "DE", "49", "FR", "33", "IT", "39",
                "ES", "34", "NL", "31", "BE", "32", "PL", "48", "SE", "46", "RU", "7", "IN", "91", "JP", "81",
                "KR", "82", "AU", "61", "BR", "55", "MX", "52", "ZA", "27"};
        for (int i = 0; i < table.length; i += 2) {
            CALLING_CODES.put(table[i], table[i + 1]);
        }
    }

    /** The codes of all these countries, in the table's order. */
    public static String[] getCountryCodes() {
        return CALLING_CODES.keySet().toArray(new String[0]);
    }

    /** The calling code of a country ("86"), or null for one not in the table. */
    public static String getCallingCode(String countryCode) {
        return countryCode == null ? null : CALLING_CODES.get(countryCode.toUpperCase(Locale.US));
    }

    public static boolean isDomestic(String countryCode) {
        return "CN".equalsIgnoreCase(countryCode);
    }

    /** Whether phone numbers of the country can be accounts. */
    public static boolean isSupportedCountry(String countryCode) {
        return getCallingCode(countryCode) != null;
    }
}
