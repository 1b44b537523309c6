package com.mm.android.mobilecommon.utils;

import android.content.Context;

import com.geetest.sdk.GT3Captcha;
import com.geetest.sdk.GT3LoadImageView;

import org.json.JSONObject;

/**
 * The captcha (GeeTest slide check) before a code is sent. startVerify asks the page for the
 * server's config (Callback.onRequestConfig), which comes back through setConfig; the captcha's
 * answer goes to the page to be checked by the server (onCheckValid), whose verdict comes back
 * through setVerifyResult and ends in onVerifySuccess or onVerifyFailed.
 */
public class GeeTestManager {
    public interface Callback {
        /** The captcha's answer (JSON) to check with the server, and the config's "gt" id. */
        void onCheckValid(String validString, String geeTestValid);

        void onRequestConfig();

        void onVerifySuccess();

        void onVerifyFailed(String errorCode);
    }

    private GT3Captcha captcha;
    private Callback callback;
    private GT3LoadImageView loadImageView;
    private boolean verifying;

    public static GeeTestManager create(Context context) {
        return new GeeTestManager();
    }

    public void init() {
        captcha = new GT3Captcha();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The image shown while the challenge loads (none: the captcha's own). */
    public void setLoadImageView(GT3LoadImageView loadImageView) {
        this.loadImageView = loadImageView;
    }

    public void startVerify() {
        if (captcha == null || callback == null || verifying) {
            return;
        }
        verifying = true;
        callback.onRequestConfig();
    }

    /** The server's config for the challenge: the captcha starts on it. */
    public void setConfig(String config) {
        if (captcha == null || callback == null) {
            return;
        }
        final String gt;
        try {
            gt = new JSONObject(config).optString("gt");
        } catch (Exception e) {
            setVerifyResult(false);
            return;
        }
        captcha.start(config, new GT3Captcha.Listener() {
            @Override
            public void onResult(String result) {
                if (callback != null) {
                    callback.onCheckValid(result, gt);
                }
            }
        });
    }

    public void setVerifyResult(boolean success) {
        verifying = false;
        if (captcha == null || callback == null) {
            return;
        }
        captcha.showResult(success);
        if (success) {
            callback.onVerifySuccess();
        } else {
            callback.onVerifyFailed("-1");
        }
    }

    public void destroy() {
        if (captcha != null) {
            captcha.destroy();
        }
        captcha = null;
        callback = null;
        loadImageView = null;
    }
}
