package com.mm.android.mobilecommon.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Drops the typed characters that match the pattern (emoji ranges, as the caller gives them).
 */
public class EmojiInputFilter implements InputFilter {
    private final Pattern pattern;

    public EmojiInputFilter(String regex) {
        pattern = Pattern.compile(regex);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String typed = source.subSequence(start, end).toString();
        String kept = pattern.matcher(typed).replaceAll("");
        return kept.equals(typed) ? null : kept;
    }
}
