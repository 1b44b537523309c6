package com.mm.android.services.user;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.mm.android.mobilecommon.entity.UploadInfo;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.entity.user.UniUserInfo;
import com.mm.android.mobilecommon.jjevent.bean.EventBean;

import java.util.List;

/**
 * The account service: the logged-in user and the account's operations. The methods that take a
 * Handler work in the background and report to it: what 1 with the result in obj, or the
 * BusinessException in obj.
 */
public interface UserServiceApi {
    void init(Context context);

    void release();

    void loginAccount(String username, String password, double latitude, double longitude, boolean auto, Handler callback);

    /** Logs in again with the saved login, from where the user is; the result is a Boolean. */
    void checkCoordinates(double latitude, double longitude, Handler callback);

    void loginWithThirdAccount(UniAccountUniversalInfo.ThirdAccountType thirdAccountType, String thirdUserId, Handler callback);

    boolean isLoggedIn();

    UniUserInfo getCurrentUser();

    long getUserId();

    String getUserAccount();

    /** The account the user logs in with (phone number or e-mail). */
    String getAccount();

    /** The account's user name on the cloud. */
    String getUserName();

    long getSessionTime();

    /** The token that the session's cloud calls are signed with. */
    String getAccessToken();

    String getRefreshToken();

    boolean hasAccessToken();

    boolean hasRefreshToken();

    boolean isTokenEmpty();

    /** True when the account has no e-mail address yet. */
    boolean needBindEmail();

    void saveToken(String token);

    /** Records the MD5 of the head icon held on the phone ("" when there is none). */
    void updateHeadIcon(String md5);

    /** The key the account's secrets on the phone are encrypted with: its login name. */
    String getEncryptKey();

    void refreshSession();

    void clearLoginState();

    void clearUserData();

    void logout();

    void getUserInfo(Handler callback);

    /** Binds the phone or e-mail to the account; obj = the UniUserInfo. */
    void bindAccount(UniAccountUniversalInfo para, Handler callback);

    void getUserInfoByName(String nickName, Handler callback);

    void queryUserInfo(UniAccountUniversalInfo para, Handler callback);

    void queryUserInfoByName(String name, Handler callback);

    /** Changes the account's country; obj = the UniUserInfo. */
    void changeCountry(String country, Handler callback);

    /** Replaces the account's phone or e-mail (para1) with another (para2); obj = the UniUserInfo. */
    void changeAccount(UniAccountUniversalInfo para1, UniAccountUniversalInfo para2, Handler callback);

    void unbindThirdAccount(UniAccountUniversalInfo.ThirdAccountType thirdAccountType, String thirdToken, Handler callback);

    void checkAccountPassword(UniAccountUniversalInfo account, String password, Handler callback);

    void checkAccountValid(UniAccountUniversalInfo account, Handler callback);

    void checkPassword(String account, String password, Handler callback);

    void checkVerifyCode(String account, String verifyCode, String scene, Handler callback);

    void changePassword(String account, String oldPassword, String newPassword, String confirmPassword, Handler callback);

    void verifyUserPhone(Handler callback);

    void isAccountBound(UniAccountUniversalInfo para, Handler callback);

    void unbindAccount(UniAccountUniversalInfo para, Handler callback);

    void isAccountCancelable(UniAccountUniversalInfo account, Handler callback);

    void getAccountToken(UniAccountUniversalInfo account, Handler callback);

    void getCancellationInfo(Handler callback);

    void getCancellationStatus(UniAccountUniversalInfo account, Handler callback);

    void fetchImageValidCode(int width, int height, Handler callback);

    void uploadPicture(UploadInfo.UploadType uploadType, byte[] bytes, Handler callback);

    void uploadEvents(List<EventBean> events, Handler callback);

    void openUserChangeActivity(Activity activity, int requestCode);

    void openUserChangeActivityForPassword(Activity activity, int requestCode);

    void openAccountSafety(boolean isAccountNew);

    /** Whether this account checks a device's PTZ permission before moving it. */
    boolean needPtzAuthCheck();

    /** True at most once a day per channel: time to take a new cover picture of it. */
    boolean shouldRefreshCover(String deviceId, int channelIndex);

    /** Sends a code to the account (text message or e-mail) for its use. */
    void sendValidCode(UniAccountUniversalInfo account, Handler callback);

    /** The captcha's config for the account and use; obj = its JSON. */
    void getGeeTestConfig(String account, String usage, Handler callback);

    /** Has the cloud check the captcha's answer for the account and use. */
    void checkGeeTestValid(String geeTestValid, String challenge, String validate, String seccode, String account, String usage, Handler callback);

    /** Makes a new account from the typed account, password and received code. */
    void register(UniAccountUniversalInfo account, String country, Handler callback);

    /** Sets a forgotten password again with the received code. */
    void resetPassword(UniAccountUniversalInfo account, Handler callback);

    /** Gives an account without a password one, with its set-password code. */
    void modifyPassword(UniAccountUniversalInfo account, Handler callback);

    /** Takes a device off the account, verified by a code sent to the account (type, number). */
    void cancelDevice(int accountType, String account, String verifyCode, String deviceId, String channelId, String apId, Handler callback);

    /** Takes an IoT product off the account, verified by a code. */
    void cancelIotDevice(String verifyCode, String deviceId, String productId, String channelId, String apId, Handler callback);

    /** Sends the account's data to the e-mail address given (export), verified by a code. */
    void exportAccountInfo(UniAccountUniversalInfo account, Handler callback);

    /** The account has an e-mail address to verify by. */
    boolean canUseEmail();

    /** The account has a phone number to verify by. */
    boolean canUsePhone();
}
