/*
 * Computes the MD5 hex digest that the request signing code uses.
 */
package com.lorreno.common.rest.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils_inside {

    /**
     * MD5 of the UTF-8 bytes, as lower-case hex; "" for null.
     */
    public static String md5hex(String text) {
        if (text == null) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x writes each byte, a negative one as its unsigned value, as two digits, for
                // example -1 as ff, giving 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
