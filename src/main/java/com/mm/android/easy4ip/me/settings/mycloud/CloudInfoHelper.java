package com.mm.android.easy4ip.me.settings.mycloud;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.services.user.UserServiceApi;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the cloud-services and feedback pages ask the app for over the bridge, as JSON text: the
 * logged-in account with the device the page is about, the account's tokens, and settings.
 */
public class CloudInfoHelper {

    public static String getCloudLoginInfo(String deviceId, String channelId) {
        try {
            UserServiceApi account = UnifiedApi.getAccountProvider();
            return new JSONObject().put("userId", account.getUserId()).put("account", account.getUserAccount())
                    .put("accessToken", account.getAccessToken())
                    .put("deviceId", deviceId).put("channelId", channelId).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static String getOauthInfo() {
        return oauthInfo().toString();
    }

    /** The tokens, and the address of the platform that the page's requests go to. */
    public static String getOauthInfoWithEntryUrl() {
        try {
            return oauthInfo().put("entryUrl", RestApi.getInstance().getHost()).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static String getSupportPhoneInfo(String supportPhone) {
        try {
            return new JSONObject().put("supportPhone", supportPhone).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private static JSONObject oauthInfo() {
        UserServiceApi account = UnifiedApi.getAccountProvider();
        try {
            return new JSONObject().put("accessToken", account.getAccessToken())
                    .put("refreshToken", account.getRefreshToken());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
