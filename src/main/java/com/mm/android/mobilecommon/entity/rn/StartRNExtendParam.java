package com.mm.android.mobilecommon.entity.rn;

/**
 * What a device's React Native panel is opened with: the device, its product, the app's language,
 * the account and the device's share status.
 */
public class StartRNExtendParam {
    private String deviceId;
    private String productId;
    private String language;
    private String account;
    private String shareStatus;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(String shareStatus) {
        this.shareStatus = shareStatus;
    }
}
