package com.mm.android.mobilecommon.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.lorreno.common.rest.utils.Utils_inside;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Secrets kept on the phone: encrypted with AES under a key made from a text (an account, a device
 * serial), as Base64.
 */
public class CryptoUtils {

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Utils_inside.md5hex(key).substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    /** text encrypted under key; "" when it cannot be. */
    public static String encrypt(String text, String key) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** What encrypt gave back to text; "" when it is not text encrypted under key. */
    public static String decrypt(String text, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** "john.smith@mail.com" -> "j***h@mail.com". */
    public static String maskEmail(String email) {
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            return email;
        }
        int at = email.indexOf('@');
        String name = email.substring(0, at);
        String masked = name.length() <= 2 ? name.charAt(0) + "***" : name.charAt(0) + "***" + name.charAt(name.length() - 1);
        return masked + email.substring(at);
    }

    /** "13812345678" -> "138****5678". */
    public static String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** Keeps only what a device password may hold: letters, digits and !#$%()*+,-./<=>?@[\]^_`{|}~. */
    public static String filterPassword(String password) {
        return password.replaceAll("[^a-zA-Z0-9!#$%()*+,\\-./<=>?@\\[\\\\\\]^_`{|}~]", "");
    }

    /** The text without the characters a file name may not hold (\ / : * ? " < > | and line breaks). */
    public static String normalizeText(String text) {
        return text.replaceAll("[\\\\/:*?\"<>|\\r\\n]", "");
    }

    /**
     * Puts text (a typed name already normalized) back into the field, cut to maxLength when the
     * typed length passed it or characters were dropped, with the cursor at its end.
     */
    public static void limitInputLength(int typedLength, String text, android.widget.EditText field, int maxLength) {
        if (typedLength > maxLength || text.length() != typedLength) {
            String kept = text.length() > maxLength ? text.substring(0, maxLength) : text;
            field.setText(kept);
            field.setSelection(kept.length());
        }
    }

    /** A serial number in groups of four for reading: "4K0A1B2C3D" -> "4K0A 1B2C 3D". */
    public static String formatSerialNumber(String serialNumber) {
        return serialNumber.replaceAll("(.{4})(?=.)", "$1 ");
    }

    /** "+86 138****5678": a masked phone number after its calling code (none when empty). */
    public static String maskPhone(String phone, String areaCode) {
        return TextUtils.isEmpty(areaCode) ? maskPhone(phone) : "+" + areaCode + " " + maskPhone(phone);
    }

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && android.util.Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /** An account password: 8 to 32 letters, digits and symbols, of at least two of these kinds. */
    public static boolean isValidPassword(String password) {
        return PasswordChecker.checkPassword(password, password, null) == 0;
    }

    /** A password that holds the account it protects (either way round, ignoring case). */
    public static boolean isWeakPassword(String account, String password, android.content.Context context) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return false;
        }
        String a = account.toLowerCase(java.util.Locale.US);
        String p = password.toLowerCase(java.util.Locale.US);
        return p.contains(a) || a.contains(p);
    }
}
