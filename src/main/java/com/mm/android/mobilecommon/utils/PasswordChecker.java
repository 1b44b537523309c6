package com.mm.android.mobilecommon.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Checks a new device password and its confirmation: 0 = good; 59999 = empty; 60001 = the two
 * differ; 60002 = not 8 to 32 characters; 60003 = a character outside letters, digits and
 * symbols; 60005 = too simple (fewer than two of: letters, digits, symbols).
 */
public class PasswordChecker {
    public static int checkPassword(String password, String confirm, Context context) {
        if (TextUtils.isEmpty(password)) {
            return 59999;
        }
        if (!password.equals(confirm)) {
            return 60001;
        }
        if (password.length() < 8 || password.length() > 32) {
            return 60002;
        }
        boolean letter = false;
        boolean digit = false;
        boolean symbol = false;
        for (char c : password.toCharArray()) {
            if (c > 126 || c < 33) {
                return 60003;
            }
            if (Character.isLetter(c)) {
                letter = true;
            } else if (Character.isDigit(c)) {
                digit = true;
            } else {
                symbol = true;
            }
        }
        return (letter ? 1 : 0) + (digit ? 1 : 0) + (symbol ? 1 : 0) < 2 ? 60005 : 0;
    }
}
