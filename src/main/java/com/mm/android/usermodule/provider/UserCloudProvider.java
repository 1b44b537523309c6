/*
 * Implements each account cloud operation as one named AccountCall. The arguments become a JSON
 * object of name, value pairs, the shared REST client sends it with the caller's timeout, and the
 * answer's data comes back as a JSONObject. Typed operations parse that data with Gson into their
 * result class. Operations that return boolean discard the data and return true, so every failure
 * reaches the caller as a BusinessException and never as false. A few read one field of the data
 * or return it as raw JSON text.
 */
package com.mm.android.usermodule.provider;

import com.google.gson.Gson;
import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.mobilecommon.entity.UploadInfo;
import com.mm.android.mobilecommon.entity.user.AccountCancellationInfo;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.entity.user.UniImageValidCodeInfo;
import com.mm.android.mobilecommon.entity.user.UniLoginInfo;
import com.mm.android.mobilecommon.entity.user.UniUserInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.jjevent.bean.EventBean;
import com.mm.android.services.user.UserCloudApi;
import com.telberen.client.api.user.account.AccountCall;

import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The account's cloud calls, each one an AccountCall through the app's REST client.
 */
public class UserCloudProvider implements UserCloudApi {
    /**
     * One Gson instance serves both directions: building request JSON and parsing answers.
     */
    private final Gson gson = new Gson();

    /** Sends method with the params given as name, value pairs; returns the answer's data. */
    private JSONObject call(String method, int timeout, Object... params) throws BusinessException {
        // LinkedHashMap keeps the pairs in the order given, so the JSON lists fields as written.
        // params must alternate a String name and a value; an odd count throws
        // ArrayIndexOutOfBoundsException and a name that is not a String throws
        // ClassCastException.
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        AccountCall.Response response;
        try {
            // Gson turns nested objects such as UniAccountUniversalInfo or a List<EventBean> into
            // JSON objects and arrays, and by default turns enums into their names. Example:
            // ("uid", "u1") gives {"uid":"u1"}.
            response = RestApi.getInstance().request(new AccountCall(method, gson.toJson(map)), timeout);
        } catch (IOException e) {
            // A transport failure becomes code -1 with the exception's message.
            throw new BusinessException(-1, e.getMessage());
        }
        // The REST client reduces the response to a code where 0 is success. Any other code is
        // thrown, together with the response's description when there is a response.
        int code = RestApi.getInstance().filtration(response);
        if (code != 0) {
            throw new BusinessException(code, response == null ? null : response.getApiRetDesc());
        }
        // The data object of a successful answer.
        return response.data;
    }

    private <T> T call(Class<T> type, String method, int timeout, Object... params) throws BusinessException {
        // Goes through a string because Gson parses JSON text, not an org.json object; fields
        // missing from data stay unset in the result.
        return gson.fromJson(call(method, timeout, params).toString(), type);
    }

    @Override
    public UniLoginInfo login(double latitude, double longitude, int timeout) throws BusinessException {
        // Only the position is sent; the request carries no account or password fields.
        return call(UniLoginInfo.class, "Login", timeout, "latitude", latitude, "longitude", longitude);
    }

    @Override
    public UniLoginInfo loginWithThirdAccount(UniAccountUniversalInfo.ThirdAccountType type, String ocuserid, int timeout) throws BusinessException {
        // The enum type is sent as its name by default, next to the third-party user id.
        return call(UniLoginInfo.class, "LoginWithThirdAccount", timeout, "type", type, "ocuserid", ocuserid);
    }

    @Override
    public UniUserInfo syncUserInfo(int timeZone, int timeout) throws BusinessException {
        return call(UniUserInfo.class, "SyncUserInfo", timeout, "timeZone", timeZone);
    }

    @Override
    public UniUserInfo getUserInfo(int timeout) throws BusinessException {
        return call(UniUserInfo.class, "UserInfoGet", timeout);
    }

    @Override
    public String queryUserConfig(int timeout) throws BusinessException {
        // Returns the whole data object as JSON text for the caller to parse.
        return call("UserConfigGet", timeout).toString();
    }

    @Override
    public UniUserInfo.UserIcon getUserIcon(String uid, int timeout) throws BusinessException {
        return call(UniUserInfo.UserIcon.class, "UserIconGet", timeout, "uid", uid);
    }

    @Override
    public boolean modifyNickName(String nickName, int timeout) throws BusinessException {
        call("NickNameModify", timeout, "nickName", nickName);
        // Returns true only after the call succeeds; a failure throws instead.
        return true;
    }

    @Override
    public boolean modifyCountry(String country, int timeout) throws BusinessException {
        call("CountryModify", timeout, "country", country);
        return true;
    }

    @Override
    public boolean changePassword(String oldPassword, String newPassword, int timeout) throws BusinessException {
        call("PasswordChange", timeout, "oldPassword", oldPassword, "newPassword", newPassword);
        return true;
    }

    @Override
    public boolean resetPassword(String account, String pwdNew, String verifyCode, String type, int timeout) throws BusinessException {
        // The new password is sent under the key "password".
        call("PasswordReset", timeout, "account", account, "password", pwdNew, "verifyCode", verifyCode, "type", type);
        return true;
    }

    @Override
    public boolean checkUserName(String userName, int timeout) throws BusinessException {
        call("UserNameCheck", timeout, "userName", userName);
        return true;
    }

    @Override
    public boolean checkAccount(UniAccountUniversalInfo account, int timeout) throws BusinessException {
        call("AccountCheck", timeout, "account", account);
        return true;
    }

    @Override
    public boolean verifyAccount(UniAccountUniversalInfo account, String verifyCode, int timeout) throws BusinessException {
        call("AccountVerify", timeout, "account", account, "verifyCode", verifyCode);
        return true;
    }

    @Override
    public boolean sendValidCode(UniAccountUniversalInfo account, int timeout) throws BusinessException {
        call("ValidCodeSend", timeout, "account", account);
        return true;
    }

    @Override
    public boolean checkValidCode(UniAccountUniversalInfo account, int timeout) throws BusinessException {
        call("ValidCodeCheck", timeout, "account", account);
        return true;
    }

    @Override
    public boolean checkVerifyCode(String account, String verifyCode, String scene, int timeout) throws BusinessException {
        call("VerifyCodeCheck", timeout, "account", account, "verifyCode", verifyCode, "scene", scene);
        return true;
    }

    @Override
    public UniUserInfo bindAccount(UniAccountUniversalInfo account, int timeout) throws BusinessException {
        return call(UniUserInfo.class, "AccountBind", timeout, "account", account);
    }

    @Override
    public boolean switchAccount(UniAccountUniversalInfo oldAccount, UniAccountUniversalInfo newAccount, int timeout) throws BusinessException {
        call("AccountSwitch", timeout, "oldAccount", oldAccount, "newAccount", newAccount);
        return true;
    }

    @Override
    public boolean changeAccount(UniAccountUniversalInfo account, int timeout) throws BusinessException {
        call("AccountChange", timeout, "account", account);
        return true;
    }

    @Override
    public boolean unbindAccount(UniAccountUniversalInfo account, int timeout) throws BusinessException {
        call("AccountUnbind", timeout, "account", account);
        return true;
    }

    @Override
    public boolean unbindThirdAccount(UniAccountUniversalInfo.ThirdAccountType type, String mobile, int timeout) throws BusinessException {
        call("ThirdAccountUnbind", timeout, "type", type, "mobile", mobile);
        return true;
    }

    @Override
    public boolean isAccountBound(UniAccountUniversalInfo account, int timeout) throws BusinessException {
        // optBoolean gives false when "bound" is absent or not a boolean, so a missing field reads
        // as not bound.
        return call("AccountBoundCheck", timeout, "account", account).optBoolean("bound");
    }

    @Override
    public boolean updateAccount(UniAccountUniversalInfo account, int timeout) throws BusinessException {
        call("AccountUpdate", timeout, "account", account);
        return true;
    }

    @Override
    public String getAccountToken(UniAccountUniversalInfo account, int timeout) throws BusinessException {
        // optString gives "" when "token" is absent.
        return call("AccountTokenGet", timeout, "account", account).optString("token");
    }

    @Override
    public AccountCancellationInfo getAccountCancellationInfo(UniAccountUniversalInfo account, int timeout) throws BusinessException {
        // Sends AccountCancel with the account and parses the answer as cancellation info.
        return call(AccountCancellationInfo.class, "AccountCancel", timeout, "account", account);
    }

    @Override
    public AccountCancellationInfo getCancellationInfo(int timeout) throws BusinessException {
        return call(AccountCancellationInfo.class, "CancellationInfoGet", timeout);
    }

    @Override
    public UniImageValidCodeInfo fetchImageValidCode(int width, int height, int timeout) throws BusinessException {
        // Width and height are passed through as given.
        return call(UniImageValidCodeInfo.class, "ImageValidCodeGet", timeout, "width", width, "height", height);
    }

    @Override
    public UploadInfo requestUpload(UploadInfo.UploadType uploadType, int count, int timeout) throws BusinessException {
        return call(UploadInfo.class, "UploadRequest", timeout, "type", uploadType, "count", count);
    }

    @Override
    public boolean uploadEventsAsync(List<EventBean> events, int timeout) throws BusinessException {
        // Uses the same EventsUpload method as uploadEventsSync; the only difference is the async
        // flag, which is true here.
        call("EventsUpload", timeout, "events", events, "async", true);
        return true;
    }

    @Override
    public boolean uploadEventsSync(List<EventBean> events, int timeout) throws BusinessException {
        call("EventsUpload", timeout, "events", events, "async", false);
        return true;
    }

    @Override
    public boolean uploadPhoneId(String phoneId, int timeout) throws BusinessException {
        call("PhoneIdUpload", timeout, "phoneId", phoneId);
        return true;
    }

    @Override
    public String getGeeTestConfig(String account, String usage, int timeout) throws BusinessException {
        // Returns the whole data object as JSON text; account and usage are sent as given.
        return call("GeeTestConfigGet", timeout, "account", account, "usage", usage).toString();
    }

    @Override
    public boolean checkGeeTest(String geeTestValid, String challenge, String validate, String seccode, String account, String usage, int timeout) throws BusinessException {
        // The first argument goes under the key "gt".
        call("GeeTestCheck", timeout, "gt", geeTestValid, "challenge", challenge, "validate", validate, "seccode", seccode, "account", account, "usage", usage);
        return true;
    }

    @Override
    public boolean register(UniAccountUniversalInfo account, String country, int timeout) throws BusinessException {
        // country is sent as a plain string beside the account object.
        call("Register", timeout, "account", account, "country", country);
        return true;
    }

    @Override
    public boolean cancelDevice(int accountType, String account, String verifyCode, String deviceId, String productId, int timeout) throws BusinessException {
        // accountType here is a plain int, not an account object.
        call("DeviceCancel", timeout, "accountType", accountType, "account", account, "verifyCode", verifyCode, "deviceId", deviceId, "productId", productId);
        return true;
    }

    @Override
    public boolean exportAccountInfo(UniAccountUniversalInfo account, int timeout) throws BusinessException {
        call("AccountInfoExport", timeout, "account", account);
        return true;
    }
}
