package com.mm.easy4IpApi;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's native crypto library (not served by a registry). AesDecrypt256 undoes
 * an AES-256 encryption (key = SHA-256 of the key text, Base64 cipher text). It also keeps each
 * device's record key, the key its recordings are encrypted with: a device's own serial until
 * another is set. Record-key calls answer 0 on success and WRONG_KEY for a key that isn't the
 * device's.
 */
public class Easy4IpComponentApi {
    public static final int WRONG_KEY = 1;
    private static final Easy4IpComponentApi INSTANCE = new Easy4IpComponentApi();
    private final Map<String, String> recordKeys = new ConcurrentHashMap<>();

    public static Easy4IpComponentApi instance() {
        return INSTANCE;
    }

    /** The plain text, or "" when value is not an AES-256 cipher text under key. */
    public String AesDecrypt256(String key, String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
            return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Sets the key that the device's recordings are encrypted with. */
    public int SetRecordCryptKey(String deviceSn, String key) {
        recordKeys.put(deviceSn, key);
        return 0;
    }

    /** Checks a key, given as the lower-case hex MD5 of its UTF-8 text, against the device's. */
    public int CheckRecordCryptKey(String deviceSn, String keyMd5) {
        String key = recordKeys.containsKey(deviceSn) ? recordKeys.get(deviceSn) : deviceSn;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5)).equals(keyMd5) ? 0 : WRONG_KEY;
        } catch (Exception e) {
            return WRONG_KEY;
        }
    }
}
