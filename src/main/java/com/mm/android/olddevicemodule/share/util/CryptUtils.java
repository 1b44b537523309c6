package com.mm.android.olddevicemodule.share.util;

import com.mm.android.mobilecommon.utils.PasswordUtils;
import com.mm.easy4IpApi.Easy4IpComponentApi;

/**
 * The record-key calls of the maker's crypto library (Easy4IpComponentApi): the key form it checks
 * and its answers as the platform's result codes (20000 = success).
 */
public class CryptUtils {
    /** The form CheckRecordCryptKey takes a key in: the lower-case hex MD5 of its text. */
    public static StringBuilder encodeKey(String key) {
        return new StringBuilder(PasswordUtils.encodePassword(key));
    }

    /** 20000 for the device's key, 40216 for a wrong one, else the library's code. */
    public static int parseCheckResult(int result) {
        if (result == Easy4IpComponentApi.WRONG_KEY) {
            return 40216;
        }
        return parseSetResult(result);
    }

    /** 20000 when the key was set, else the library's code. */
    public static int parseSetResult(int result) {
        return result == 0 ? 20000 : result;
    }
}
