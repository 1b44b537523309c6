package com.mm.android.mobilecommon.utils;

/**
 * Checks and filters of typed text: serial numbers (letters and digits) and device passwords.
 */
public class TextCheckUtils {
    private static final String PASSWORD_SYMBOLS = "!#$%()*+,-./<=>?@[\\]^_`{|}~";

    /** The letters and digits of the text, in order. */
    public static String filterInputChars(String text) {
        return text.replaceAll("[^A-Za-z0-9]", "");
    }

    /** The text without the characters a device password may not hold. */
    public static String filterPasswordChars(String text) {
        StringBuilder kept = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (Character.isLetterOrDigit(c) && c < 128 || PASSWORD_SYMBOLS.indexOf(c) >= 0) {
                kept.append(c);
            }
        }
        return kept.toString();
    }

    /** 8 to 32 characters of at least two kinds: letters, digits, symbols. */
    public static boolean isPasswordValid(String password) {
        if (password == null || password.length() < 8 || password.length() > 32) {
            return false;
        }
        int kinds = (password.matches(".*[A-Za-z].*") ? 1 : 0) + (password.matches(".*[0-9].*") ? 1 : 0)
                + (password.matches(".*[^A-Za-z0-9].*") ? 1 : 0);
        return kinds >= 2;
    }
}
