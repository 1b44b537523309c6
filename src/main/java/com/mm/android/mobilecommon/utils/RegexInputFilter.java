package com.mm.android.mobilecommon.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops what the user types that matches the pattern (the pattern names what is NOT allowed).
 */
public class RegexInputFilter implements InputFilter {
    private final String pattern;

    public RegexInputFilter(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String typed = source.subSequence(start, end).toString();
        String kept = typed.replaceAll(pattern, "");
        return kept.equals(typed) ? null : kept;
    }
}
