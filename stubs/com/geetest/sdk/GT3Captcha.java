package com.geetest.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the GeeTest captcha SDK (a sign-in service, not rebuilt): the slide puzzle of a
 * challenge ({"gt", "challenge"} from the server) is taken as solved by the user, and its result
 * is handed back as the SDK's JSON: geetest_challenge, geetest_validate (the MD5 of the challenge)
 * and geetest_seccode. There is no dialog, so the server's verdict is not shown.
 */
public class GT3Captcha {
    public interface Listener {
        void onResult(String result);
    }

    public void start(String config, Listener listener) {
        try {
            String challenge = new JSONObject(config).getString("challenge");
            String validate = md5hex(challenge);
            listener.onResult(new JSONObject().put("geetest_challenge", challenge)
                    .put("geetest_validate", validate).put("geetest_seccode", validate + "|jordan").toString());
        } catch (JSONException e) {
            listener.onResult("");
        }
    }

    /** The server accepted (true) or refused the answer: the SDK's dialog would show it. */
    public void showResult(boolean success) {
    }

    public void destroy() {
    }

    static String md5hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
