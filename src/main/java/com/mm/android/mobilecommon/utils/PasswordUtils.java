package com.mm.android.mobilecommon.utils;

import com.lorreno.common.rest.utils.Utils_inside;

/**
 * Passwords as the cloud takes them.
 */
public class PasswordUtils {

    /** The form an account password is sent and signed with: its MD5, in lower-case hex. */
    public static String encodePassword(String password) {
        return Utils_inside.md5hex(password);
    }
}
