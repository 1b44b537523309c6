package com.mm.android.mobilecommon.entity.user;

/**
 * An image captcha from the cloud: its id and the picture (Base64).
 */
public class UniImageValidCodeInfo {
    private String codeId;
    private String image;

    public String getCodeId() {
        return codeId;
    }

    public String getImage() {
        return image;
    }
}
