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
}
