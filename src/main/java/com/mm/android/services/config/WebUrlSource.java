package com.mm.android.services.config;

import android.content.Context;

/**
 * Addresses of the platform's web pages.
 */
public interface WebUrlSource {
    void init(Context context);

    String getPrivacyUrl();

    String getTermsUrl();

    String getDataProtectionUrl();

    String getPrivacyOfflineUrl();

    String getOrderUrl();

    String getPlanUrl();

    String getHomeUrl();

    String getSupportUrl();

    String getFaqUrl();

    String getModifyPwdGuideUrl();

    String getIftttUrl();

    String getAlexaGuideUrl();

    String getGoogleGuideUrl();

    /** The AI detection page of a channel. */
    String getAiDetectionUrl(String deviceId, String channelId);

    /** The page of the property services. */
    String getPropertyUrl();

    /** The share page of a device, channel or accessory (childId), or its share details (detail). */
    String getDeviceShareUrl(String deviceId, String childId, boolean detail);

    /** The page that hands a device over to another account. */
    String getDeviceTransferUrl(String deviceId, String catalog, boolean clearData);
}
