/*
 * Builds the web page addresses the app opens, from a host and a path prefix that init fixes. Most
 * getters join https, the host, pagePath and a page name, then append the language code taken from
 * the inherited context. The order, plan, home and password-guide pages, and every pageUrl page,
 * also append the app and project ids from OEMMoudle. A few getters return fixed addresses or
 * embed the account email. init must run before any getter that uses host or pagePath; otherwise
 * both are still null and appear as the text null in the address.
 */
package com.mm.android.appsupport;

import android.content.Context;
import android.text.TextUtils;

import com.mm.android.logic.params.ServiceAddressInfo;
import com.mm.android.logic.util.AppPrefs;
import com.mm.android.logic.util.LanguageUtils;
import com.mm.android.mobilecommon.base.BaseProvider;
import com.mm.android.services.AppServices;
import com.mm.android.services.config.WebUrlSource;
import com.mm.easy4ip.dhcommonlib.oem.OEMMoudle;

public class WebUrlProvider extends BaseProvider implements WebUrlSource {
    /**
     * The path prefix shared by every host-based page; only init sets it.
     */
    private String pagePath;
    private String host;

    @Override
    public void init(Context context) {
        super.init(context);
        // Both ids are compared ignoring case, and only the Base project with the easy4ipbaseapp
        // app uses the plain prefix.
        boolean isDefault = "Base".equalsIgnoreCase(OEMMoudle.getInstance().getProjectId())
                && "easy4ipbaseapp".equalsIgnoreCase(OEMMoudle.getInstance().getAppId());
        if (isDefault) {
            pagePath = "viewWeb";
        } else {
            // For example, project P1 and app A2 give the prefix P1_A2_viewWeb.
            pagePath = OEMMoudle.getInstance().getProjectId() + "_" + OEMMoudle.getInstance().getAppId() + "_" + "viewWeb";
        }
        // A stored service address overrides the OEM default, and the check below falls back to
        // the OEM default again when the stored address is empty or null.
        ServiceAddressInfo serviceAddressInfo = AppPrefs.getServiceAddressInfo();
        if (null == serviceAddressInfo) {
            host = OEMMoudle.getInstance().getViewWebAddress();
        } else {
            host = serviceAddressInfo.getViewWeb_Addr();
        }
        if (TextUtils.isEmpty(host)) {
            host = OEMMoudle.getInstance().getViewWebAddress();
        }
    }

    @Override
    public String getPrivacyUrl() {
        // Privacy and terms return the same fixed address, which does not depend on the host or
        // the language.
        return "https://www.oem-vendor.example/pages/mobile-app-policy";
    }

    @Override
    public String getTermsUrl() {
        return "https://www.oem-vendor.example/pages/mobile-app-policy";
    }

    @Override
    public String getDataProtectionUrl() {
        return "https://" + host + "/" + pagePath + "/data_protection_guideline.html?lan=" + LanguageUtils.getLanguageCode(context);
    }

    @Override
    public String getPrivacyOfflineUrl() {
        return "https://" + host + "/" + pagePath + "/privacy_device_offline.html?lan=" + LanguageUtils.getLanguageCode(context);
    }

    @Override
    public String getOrderUrl() {
        // The order, plan, home and password-guide pages add appId and projectId after lan, which
        // gives the same query as pageUrl.
        String url = "https://" + host + "/" + pagePath + "/myOrder?";
        url = url + "lan=" + LanguageUtils.getLanguageCode(context);
        url = url + "&appId=" + OEMMoudle.getInstance().getAppId();
        url = url + "&projectId=" + OEMMoudle.getInstance().getProjectId();
        return url;
    }

    @Override
    public String getPlanUrl() {
        String url = "https://" + host + "/" + pagePath + "/myPlan?";
        url = url + "lan=" + LanguageUtils.getLanguageCode(context);
        url = url + "&appId=" + OEMMoudle.getInstance().getAppId();
        url = url + "&projectId=" + OEMMoudle.getInstance().getProjectId();
        return url;
    }

    @Override
    public String getHomeUrl() {
        String url = "https://" + host + "/" + pagePath + "/?";
        url = url + "lan=" + LanguageUtils.getLanguageCode(context);
        url = url + "&appId=" + OEMMoudle.getInstance().getAppId();
        url = url + "&projectId=" + OEMMoudle.getInstance().getProjectId();
        return url;
    }

    @Override
    public String getSupportUrl() {
        return "https://www.support-site.example/support/help?class=9";
    }

    @Override
    public String getFaqUrl() {
        String lan = LanguageUtils.getLanguageCode(context);
        return "https://" + host + "/" + pagePath + "/FAQ.html?lan=" + lan;
    }

    @Override
    public String getModifyPwdGuideUrl() {
        String url = "https://" + host + "/" + pagePath + "/guide_modify_devicepwd.html?";
        url = url + "lan=" + LanguageUtils.getLanguageCode(context);
        url = url + "&appId=" + OEMMoudle.getInstance().getAppId();
        url = url + "&projectId=" + OEMMoudle.getInstance().getProjectId();
        return url;
    }

    @Override
    public String getIftttUrl() {
        // The email comes from AppServices.getAccount() and is appended as it is, so a null email
        // becomes the text null.
        return "https://ifttt.com/easy4ip/embed?email=" + AppServices.getAccount().getEmail();
    }

    @Override
    public String getAlexaGuideUrl() {
        return "https://" + host + "/" + pagePath + "/guide_alexa.html?lan=" + LanguageUtils.getLanguageCode(context);
    }

    @Override
    public String getGoogleGuideUrl() {
        return "https://" + host + "/" + pagePath + "/guide_google.html?lan=" + LanguageUtils.getLanguageCode(context);
    }

    @Override
    public String getAiDetectionUrl(String deviceId, String channelId) {
        // The device and channel are added after pageUrl's lan, appId and projectId parameters.
        return pageUrl("aiDetection") + "&deviceId=" + deviceId + "&channelId=" + channelId;
    }

    @Override
    public String getPropertyUrl() {
        return pageUrl("property");
    }

    @Override
    public String getDeviceShareUrl(String deviceId, String childId, boolean detail) {
        // detail selects the shareDetail page instead of deviceShare; a null childId is sent as an
        // empty value, while a null deviceId becomes the text null.
        return pageUrl(detail ? "shareDetail" : "deviceShare") + "&deviceId=" + deviceId + "&childId=" + (childId == null ? "" : childId);
    }

    @Override
    public String getDeviceTransferUrl(String deviceId, String catalog, boolean clearData) {
        // clearData is written as true or false.
        return pageUrl("deviceTransfer") + "&deviceId=" + deviceId + "&catalog=" + catalog + "&clearData=" + clearData;
    }

    /** A page of the web host with the language, app and project, as the order and plan pages. */
    private String pageUrl(String page) {
        return "https://" + host + "/" + pagePath + "/" + page + "?lan=" + LanguageUtils.getLanguageCode(context)
                + "&appId=" + OEMMoudle.getInstance().getAppId() + "&projectId=" + OEMMoudle.getInstance().getProjectId();
    }
}
