package com.mm.android.logic.util;

import android.content.Context;

import java.util.Locale;

/**
 * The language the app's pages are asked for.
 */
public class LanguageUtils {

    /** The phone's language as a lower-case code, e.g. "en" or "de". */
    public static String getLanguageCode(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage().toLowerCase(Locale.US);
    }
}
