package com.mm.android.services.user;

import com.mm.android.mobilecommon.entity.UploadInfo;
import com.mm.android.mobilecommon.entity.user.AccountCancellationInfo;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.entity.user.UniImageValidCodeInfo;
import com.mm.android.mobilecommon.entity.user.UniLoginInfo;
import com.mm.android.mobilecommon.entity.user.UniUserInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.jjevent.bean.EventBean;

import java.util.List;

/**
 * The account's calls to the cloud, signed with the credentials set in the app provider. Each
 * waits for the answer (timeout in ms) and throws the platform's error as a BusinessException; a
 * boolean result is true when the cloud accepted the call.
 */
public interface UserCloudApi {
    UniLoginInfo login(double latitude, double longitude, int timeout) throws BusinessException;

    UniLoginInfo loginWithThirdAccount(UniAccountUniversalInfo.ThirdAccountType type, String ocuserid, int timeout) throws BusinessException;

    UniUserInfo syncUserInfo(int timeZone, int timeout) throws BusinessException;

    UniUserInfo getUserInfo(int timeout) throws BusinessException;

    String queryUserConfig(int timeout) throws BusinessException;

    UniUserInfo.UserIcon getUserIcon(String uid, int timeout) throws BusinessException;

    boolean modifyNickName(String nickName, int timeout) throws BusinessException;

    boolean modifyCountry(String country, int timeout) throws BusinessException;

    boolean changePassword(String oldPassword, String newPassword, int timeout) throws BusinessException;

    boolean resetPassword(String account, String pwdNew, String verifyCode, String type, int timeout) throws BusinessException;

    boolean checkUserName(String userName, int timeout) throws BusinessException;

    boolean checkAccount(UniAccountUniversalInfo account, int timeout) throws BusinessException;

    boolean verifyAccount(UniAccountUniversalInfo account, String verifyCode, int timeout) throws BusinessException;

    /** Sends a verification code for account's usage to the phone or e-mail address. */
    boolean sendValidCode(UniAccountUniversalInfo account, int timeout) throws BusinessException;

    /** Checks the code in account (valideCode) against the last one sent for its usage. */
    boolean checkValidCode(UniAccountUniversalInfo account, int timeout) throws BusinessException;

    boolean checkVerifyCode(String account, String verifyCode, String scene, int timeout) throws BusinessException;

    UniUserInfo bindAccount(UniAccountUniversalInfo account, int timeout) throws BusinessException;

    boolean switchAccount(UniAccountUniversalInfo oldAccount, UniAccountUniversalInfo newAccount, int timeout) throws BusinessException;

    boolean changeAccount(UniAccountUniversalInfo account, int timeout) throws BusinessException;

    boolean unbindAccount(UniAccountUniversalInfo account, int timeout) throws BusinessException;

    boolean unbindThirdAccount(UniAccountUniversalInfo.ThirdAccountType type, String mobile, int timeout) throws BusinessException;

    boolean isAccountBound(UniAccountUniversalInfo account, int timeout) throws BusinessException;

    boolean updateAccount(UniAccountUniversalInfo account, int timeout) throws BusinessException;

    String getAccountToken(UniAccountUniversalInfo account, int timeout) throws BusinessException;

    AccountCancellationInfo getAccountCancellationInfo(UniAccountUniversalInfo account, int timeout) throws BusinessException;

    AccountCancellationInfo getCancellationInfo(int timeout) throws BusinessException;

    UniImageValidCodeInfo fetchImageValidCode(int width, int height, int timeout) throws BusinessException;

    UploadInfo requestUpload(UploadInfo.UploadType uploadType, int count, int timeout) throws BusinessException;

    boolean uploadEventsAsync(List<EventBean> events, int timeout) throws BusinessException;

    boolean uploadEventsSync(List<EventBean> events, int timeout) throws BusinessException;

    boolean uploadPhoneId(String phoneId, int timeout) throws BusinessException;

    /** The captcha's config for an account and use (JSON: gt, challenge). */
    String getGeeTestConfig(String account, String usage, int timeout) throws BusinessException;

    boolean checkGeeTest(String geeTestValid, String challenge, String validate, String seccode, String account, String usage, int timeout) throws BusinessException;

    /** Makes a new account (its code, password and country). */
    boolean register(UniAccountUniversalInfo account, String country, int timeout) throws BusinessException;

    /** Takes one of the account's devices (or IoT products, with productId) off it, with a code. */
    boolean cancelDevice(int accountType, String account, String verifyCode, String deviceId, String productId, int timeout) throws BusinessException;

    /** Sends the account's data to the export address, with a code. */
    boolean exportAccountInfo(UniAccountUniversalInfo account, int timeout) throws BusinessException;
}
