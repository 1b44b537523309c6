package com.mm.android.mobilecommon.utils;

import android.text.InputFilter;

/**
 * Keeps the text at most maxLength characters long.
 */
public class MaxLengthInputFilter extends InputFilter.LengthFilter {
    public MaxLengthInputFilter(int maxLength) {
        super(maxLength);
    }
}
