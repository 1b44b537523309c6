/*
 * Account and session operations are exposed through UserServiceApi by delegating to the
 * UserAccountManager singleton and to the remote provider from AppServices.getUserProvider(). init
 * must run before any member that reads accountManager, and after release those members throw
 * NullPointerException until init runs again. Each callback-style method builds a BusinessTask
 * around its Handler, and that task's run method performs the call and posts message 1 carrying
 * the result. Synchronous getters read cached account state or preferences directly, and two
 * screens are opened through ARouter routes with extras. Later methods share the submit helper
 * instead of repeating the anonymous task body.
 */
package com.mm.android.usermodule.provider;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.services.AppServices;
import com.mm.android.services.user.UserServiceApi;
import com.mm.android.mobilecommon.entity.UploadInfo;
import com.mm.android.mobilecommon.entity.user.AccountCancellationInfo;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.entity.user.UniImageValidCodeInfo;
import com.mm.android.mobilecommon.entity.user.UniLoginInfo;
import com.mm.android.mobilecommon.entity.user.UniUserInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.task.BusinessTask;
import com.mm.android.mobilecommon.jjevent.bean.EventBean;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.okhttp.client.HttpClientProvider;
import com.mm.android.usermodule.helper.RequestCodeHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class UserProvider implements UserServiceApi {
    /**
     * Shared account state for every method below; it is set only by init and cleared by release.
     */
    private UserAccountManager accountManager;

    // Reads to the end of the stream.
    private static byte[] readStream(InputStream inputStream) throws IOException {
        // Copies the stream in chunks of up to 1024 bytes until read returns -1, so an empty body
        // yields an empty array.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }
        // Both streams are closed before the bytes are returned, so callers must not reuse the
        // input stream afterwards.
        bout.close();
        inputStream.close();
        return bout.toByteArray();
    }

    @Override
    public void release() {
        // After this runs, members that dereference accountManager fail with NullPointerException
        // until init assigns the singleton again.
        this.accountManager = null;
    }

    @Override
    public void checkCoordinates(final double latitude, final double longitude, final Handler callback) {
        // The task is never stored here, so the BusinessTask built around the Handler is the only
        // thing that drives run; a BusinessException thrown inside run is left to BusinessTask to
        // handle.
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                boolean checkResult = accountManager.autoLogin(latitude, longitude);
                if (callback != null) {
                    // The message has what 1 and carries the result as obj, so a boolean arrives
                    // boxed as Boolean and the receiving handler must cast it. A null callback
                    // skips the post but the call still runs.
                    callback.obtainMessage(1, Boolean.valueOf(checkResult)).sendToTarget();
                }
            }
        };
    }

    @Override
    public void fetchImageValidCode(final int width, final int height, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                // The last argument, 10000, is the same fixed value that every
                // AppServices.getUserProvider() call in this class passes.
                UniImageValidCodeInfo result = AppServices.getUserProvider().fetchImageValidCode(width, height, 10000);
                if (callback != null) {
                    callback.obtainMessage(1, result).sendToTarget();
                }
            }
        };
    }

    @Override
    public void openUserChangeActivity(Activity activity, int requestCode) {
        // The two arguments are combined by RequestCodeHelper; openUserChangeActivityForPassword
        // uses the same route with the arguments 0 and 3 instead.
        int verificationType = RequestCodeHelper.getRequestCode(1073741824, 2);
        // navigation(activity, requestCode) starts the screen for a result, so the outcome returns
        // to that activity's onActivityResult with this request code. The verification type from
        // RequestCodeHelper travels as the USER_VERIFICATION_TYPE extra.
        ARouter.getInstance().build("/UserModule/activity/UserChangeActivity").withInt("USER_VERIFICATION_TYPE", verificationType).navigation(activity, requestCode);
    }

    @Override
    public void init(Context context) {
        // Only this assignment makes accountManager non-null; every delegating member depends on
        // it.
        accountManager = UserAccountManager.getInstance();
    }

    @Override
    public void getUserInfo(final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                UniUserInfo result = accountManager.refreshUserInfo();
                if (callback != null) {
                    callback.obtainMessage(1, result).sendToTarget();
                }
            }
        };
    }

    @Override
    public void uploadPicture(final UploadInfo.UploadType uploadType, final byte[] bytes, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                // Upload details come from the remote provider first, because the target address,
                // TLS port and token are all taken from the returned UploadInfo.
                UploadInfo info = AppServices.getUserProvider().requestUpload(uploadType, 1, 10000);
                String url = info.getAddr() + ":" + info.getTlsPort() + "/pcs/v1/cloud/pic/upload/stream/" + info.getToken() + "/1";
                Call newCall = HttpClientProvider.getInstance().newCall(HttpClientProvider.buildRequest(url, bytes));
                Response response = null;
                // A request or read that fails with an IOException reaches the callback as a
                // failure.
                String resultStr = "";
                try {
                    // OkHttp's execute blocks until the response arrives, so this runs inside the
                    // task rather than on the caller's thread.
                    response = newCall.execute();
                    // new String(byte[]) decodes the whole body with the platform default charset.
                    resultStr = new String(readStream(response.body().byteStream()));
                    if (response != null) {
                        response.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (response != null) {
                        response.close();
                    }
                    throw new BusinessException(-1, e.getMessage());
                } catch (Throwable th) {
                    if (response != null) {
                        response.close();
                    }
                    throw th;
                }

                // The callback receives the raw response text unparsed, or nothing if an exception
                // was thrown above.
                if (callback != null) {
                    callback.obtainMessage(1, resultStr).sendToTarget();
                }
            }
        };
    }

    @Override
    public void loginWithThirdAccount(UniAccountUniversalInfo.ThirdAccountType thirdAccountType, final String thirdUserId, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                // The third-account type and the user id are passed through unchanged, and the
                // resulting UniLoginInfo is posted as is.
                UniLoginInfo result = accountManager.loginWithThirdAccount(thirdAccountType, thirdUserId);
                if (callback != null) {
                    callback.obtainMessage(1, result).sendToTarget();
                }
            }
        };
    }

    @Override
    public void bindAccount(final UniAccountUniversalInfo para, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                UniUserInfo userInfo = accountManager.bindAccountInfo(para);
                if (callback != null) {
                    callback.obtainMessage(1, userInfo).sendToTarget();
                }
            }
        };
    }

    @Override
    public void changeAccount(final UniAccountUniversalInfo para1, final UniAccountUniversalInfo para2, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                // Both account descriptors go to switchAccount in the same order they were
                // received.
                UniUserInfo userInfo = accountManager.switchAccount(para1, para2);
                if (callback != null) {
                    callback.obtainMessage(1, userInfo).sendToTarget();
                }
            }
        };
    }

    @Override
    public void checkAccountPassword(final UniAccountUniversalInfo account, final String password, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                boolean checkResult = accountManager.verifyAccount(account, password);
                if (callback != null) {
                    callback.obtainMessage(1, Boolean.valueOf(checkResult)).sendToTarget();
                }
            }
        };
    }

    @Override
    public void saveToken(String token) {
        accountManager.setSessionToken(token);
    }

    @Override
    public void updateHeadIcon(String md5) {
        accountManager.setIconMd5(md5);
    }

    @Override
    public String getEncryptKey() {
        return getUserAccount();
    }

    @Override
    public void getUserInfoByName(final String nickName, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                UniUserInfo result = accountManager.updateNickName(nickName);
                if (callback != null) {
                    callback.obtainMessage(1, result).sendToTarget();
                }
            }
        };
    }

    @Override
    public void loginAccount(final String username, final String password, final double latitude, final double longitude, final boolean auto, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                // A typed login (auto false) logs the account in; an automatic one replays the
                // saved token login. The final false is passed as a fixed argument.
                UniUserInfo result = accountManager.loginAndSync(username, password, latitude, longitude, !auto, false);
                if (callback != null) {
                    callback.obtainMessage(1, result).sendToTarget();
                }
            }
        };
    }

    @Override
    public void checkPassword(final String account, final String password, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                boolean result = accountManager.changePassword(account, password);
                if (callback != null) {
                    callback.obtainMessage(1, Boolean.valueOf(result)).sendToTarget();
                }
            }
        };
    }

    @Override
    public void checkVerifyCode(final String account, final String verifyCode, final String scene, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                boolean checkResult = AppServices.getUserProvider().checkVerifyCode(account, verifyCode, scene, 10000);
                if (callback != null) {
                    callback.obtainMessage(1, Boolean.valueOf(checkResult)).sendToTarget();
                }
            }
        };
    }

    @Override
    public void changePassword(final String account, final String oldPassword, final String newPassword, final String confirmPassword, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                boolean result = accountManager.changePassword(oldPassword, newPassword);
                if (callback != null) {
                    callback.obtainMessage(1, Boolean.valueOf(result)).sendToTarget();
                }
            }
        };
    }

    @Override
    public void uploadEvents(final List<EventBean> events, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                // The logged-in state chooses between the provider's uploadEventsAsync and
                // uploadEventsSync; either one's boolean result is what gets posted.
                boolean result = UserProvider.this.isLoggedIn() ? AppServices.getUserProvider().uploadEventsAsync(events, 10000) : AppServices.getUserProvider().uploadEventsSync(events, 10000);
                if (callback != null) {
                    callback.obtainMessage(1, Boolean.valueOf(result)).sendToTarget();
                }
            }
        };
    }

    @Override
    public void openAccountSafety(boolean isAccountNew) {
        // navigation() is called without an activity, so no result comes back to the caller,
        // unlike the UserChangeActivity routes.
        ARouter.getInstance().build("/UserModule/activity/AccountSafetyActivity").withBoolean("FROM_FINGER_GUIDE", isAccountNew).navigation();
    }

    @Override
    public long getSessionTime() {
        return this.accountManager.getUserId2();
    }

    @Override
    public void openUserChangeActivityForPassword(Activity activity, int requestCode) {
        int verificationType = RequestCodeHelper.getRequestCode(0, 3);
        // The only difference from openUserChangeActivity is the verification type; the result
        // again returns through the activity's onActivityResult with requestCode.
        ARouter.getInstance().build("/UserModule/activity/UserChangeActivity").withInt("USER_VERIFICATION_TYPE", verificationType).navigation(activity, requestCode);
    }

    @Override
    public void verifyUserPhone(final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                // Only the second element of the account parts is used; a null array or one with
                // fewer than two elements leaves the empty string.
                String[] accountParts = AppServices.getCommonService().getAccountParts();
                String password = "";
                if (accountParts != null && accountParts.length >= 2) {
                    password = accountParts[1];
                }
                // For example, parts {"a", "b"} pass "b" to isNameAvailable, while {"a"} passes
                // "".
                boolean result = accountManager.isNameAvailable(password);
                if (callback != null) {
                    callback.obtainMessage(1, Boolean.valueOf(result)).sendToTarget();
                }
            }
        };
    }

    @Override
    public void unbindThirdAccount(final UniAccountUniversalInfo.ThirdAccountType thirdAccountType, final String thirdToken, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                boolean result = accountManager.unbindThirdAccount(thirdAccountType, thirdToken);
                if (callback != null) {
                    callback.obtainMessage(1, Boolean.valueOf(result)).sendToTarget();
                }
            }
        };
    }

    @Override
    public void queryUserInfo(final UniAccountUniversalInfo para, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                UniUserInfo result = accountManager.fetchUserInfoByAccount(para);
                if (callback != null) {
                    callback.obtainMessage(1, result).sendToTarget();
                }
            }
        };
    }

    @Override
    public void queryUserInfoByName(final String name, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                UniUserInfo result = accountManager.fetchUserIcon(name);
                if (callback != null) {
                    callback.obtainMessage(1, result).sendToTarget();
                }
            }
        };
    }

    @Override
    public UniUserInfo getCurrentUser() {
        return accountManager.getUserInfo();
    }

    @Override
    public void getCancellationInfo(final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                AccountCancellationInfo result = accountManager.fetchCancellationInfo();
                // A null result posts no message at all, so a caller waiting on the handler gets
                // no reply in that case.
                if (result != null && callback != null) {
                    callback.obtainMessage(1, result).sendToTarget();
                }
            }
        };
    }

    @Override
    public void isAccountBound(final UniAccountUniversalInfo para, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                boolean result = accountManager.isAccountBound(para);
                if (callback != null) {
                    callback.obtainMessage(1, Boolean.valueOf(result)).sendToTarget();
                }
            }
        };
    }

    @Override
    public void changeCountry(final String phone, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                UniUserInfo result = accountManager.changeCountry(phone);
                if (callback != null) {
                    callback.obtainMessage(1, result).sendToTarget();
                }
            }
        };
    }

    @Override
    public void unbindAccount(final UniAccountUniversalInfo para, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                boolean result = accountManager.unbindAccount(para);
                if (callback != null) {
                    callback.obtainMessage(1, Boolean.valueOf(result)).sendToTarget();
                }
            }
        };
    }

    @Override
    public boolean isLoggedIn() {
        // uploadEvents relies on this value to pick between the async and sync upload calls.
        return this.accountManager.hasSavedPassword();
    }

    @Override
    public long getUserId() {
        return this.accountManager.getUserId2();
    }

    @Override
    public boolean needPtzAuthCheck() {
        return PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).getBoolean("ptz_auth_check", true);
    }

    @Override
    public boolean shouldRefreshCover(String deviceId, int channelIndex) {
        // Refresh times are kept in shared preferences, so they survive process restarts.
        PreferenceHelper preferences = PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext());
        // The key is scoped per user, device and channel; for user 7, device "d1" and channel 0 it
        // is "cover_time_7_d1_0".
        String key = "cover_time_" + getUserId() + "_" + deviceId + "_" + channelIndex;
        long now = System.currentTimeMillis();
        // The window is 24 * 3600 * 1000 = 86,400,000 ms; a stored time set one hour ago gives a
        // difference of 3,600,000, so this returns false and leaves the stored value unchanged.
        if (now - preferences.getLong(key) < 24 * 3600 * 1000L) {
            return false;
        }
        // The timestamp is written only on the path that returns true, so the next refresh is
        // allowed one full day after the last one that was granted.
        preferences.putLong(key, now);
        return true;
    }

    @Override
    public void getAccountToken(final UniAccountUniversalInfo account, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                String result = accountManager.getAccountToken(account);
                if (callback != null) {
                    callback.obtainMessage(1, result).sendToTarget();
                }
            }
        };
    }

    @Override
    public String getUserAccount() {
        // getAccount returns the same getSavedRealName value, and getEncryptKey returns it through
        // this method.
        return this.accountManager.getSavedRealName();
    }

    @Override
    public void checkAccountValid(final UniAccountUniversalInfo account, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                boolean result = accountManager.checkAccount(account);
                if (callback != null) {
                    callback.obtainMessage(1, Boolean.valueOf(result)).sendToTarget();
                }
            }
        };
    }

    @Override
    public String getAccount() {
        return this.accountManager.getSavedRealName();
    }

    @Override
    public void getCancellationStatus(final UniAccountUniversalInfo account, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                AccountCancellationInfo result = accountManager.getAccountCancellationInfo(account);
                // As in getCancellationInfo, a null status sends no message.
                if (result != null && callback != null) {
                    callback.obtainMessage(1, result).sendToTarget();
                }
            }
        };
    }

    @Override
    public void clearLoginState() {
        this.accountManager.clearCredentials();
    }

    @Override
    public void isAccountCancelable(final UniAccountUniversalInfo account, final Handler callback) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                boolean result = accountManager.updateAccount(account);
                if (callback != null) {
                    callback.obtainMessage(1, Boolean.valueOf(result)).sendToTarget();
                }
            }
        };
    }

    @Override
    public boolean needBindEmail() {
        // This reads the same getEmail2 value that getRefreshToken returns, so it is true exactly
        // when hasRefreshToken is false.
        return TextUtils.isEmpty(this.accountManager.getEmail2());
    }

    @Override
    public boolean hasAccessToken() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    @Override
    public boolean hasRefreshToken() {
        return !TextUtils.isEmpty(getRefreshToken());
    }

    @Override
    public boolean isTokenEmpty() {
        // The result is true only when both values are null or empty; if either one is present, it
        // returns false.
        return TextUtils.isEmpty(getAccessToken()) && TextUtils.isEmpty(getRefreshToken());
    }

    @Override
    public String getAccessToken() {
        // Whatever accountManager reports as the saved password is exposed as the access token,
        // and hasAccessToken and isTokenEmpty are built on it.
        return this.accountManager.getSavedPassword();
    }

    @Override
    public String getRefreshToken() {
        return this.accountManager.getEmail2();
    }

    @Override
    public void clearUserData() {
        this.accountManager.clearAllData();
    }

    @Override
    public void logout() {
        this.accountManager.logout();
    }

    @Override
    public void refreshSession() {
        this.accountManager.clearPassword();
    }

    @Override
    public String getUserName() {
        return this.accountManager.getTokenUserName();
    }

    /** Runs a cloud call in the background and reports what 1 with its result. */
    private interface CloudTask {
        /**
         * The returned value becomes the message obj, so a boolean result is autoboxed to Boolean.
         */
        Object run() throws BusinessException;
    }

    /**
     * This gives the lambda-based methods below the same run-and-post behaviour as the anonymous
     * tasks above. It is static, so a lambda that needs accountManager reads the instance field
     * when run executes, not when submit is called.
     */
    private static void submit(final Handler callback, final CloudTask task) {
        new BusinessTask(callback) {

            @Override
            public void run() throws BusinessException {
                // If task.run throws a BusinessException, the post is skipped and the exception
                // leaves this run method.
                Object result = task.run();
                if (callback != null) {
                    callback.obtainMessage(1, result).sendToTarget();
                }
            }
        };
    }

    @Override
    public void sendValidCode(final UniAccountUniversalInfo account, Handler callback) {
        submit(callback, () -> AppServices.getUserProvider().sendValidCode(account, 10000));
    }

    @Override
    public void getGeeTestConfig(final String account, final String usage, Handler callback) {
        submit(callback, () -> AppServices.getUserProvider().getGeeTestConfig(account, usage, 10000));
    }

    @Override
    public void checkGeeTestValid(final String geeTestValid, final String challenge, final String validate, final String seccode, final String account, final String usage, Handler callback) {
        submit(callback, () -> AppServices.getUserProvider().checkGeeTest(geeTestValid, challenge, validate, seccode, account, usage, 10000));
    }

    @Override
    public void register(final UniAccountUniversalInfo account, final String country, Handler callback) {
        submit(callback, () -> AppServices.getUserProvider().register(account, country, 10000));
    }

    @Override
    public void resetPassword(final UniAccountUniversalInfo account, Handler callback) {
        // The account descriptor is split into account, password, verification code and the
        // account type's enum name before being passed to resetPassword.
        submit(callback, () -> accountManager.resetPassword(account.getAccount(), account.getPassword(), account.getValideCode(), account.getAccountType().name()));
    }

    @Override
    public void modifyPassword(final UniAccountUniversalInfo account, Handler callback) {
        submit(callback, () -> {
            // Unlike resetPassword, this method passes getSetPasswordValideCode rather than
            // getValideCode.
            boolean result = accountManager.resetPassword(account.getAccount(), account.getPassword(), account.getSetPasswordValideCode(), account.getAccountType().name());
            // The user info is refreshed after the password change, but only the reset result is
            // returned. If the refresh throws, that result is never posted.
            accountManager.refreshUserInfo();
            return result;
        });
    }

    @Override
    public void cancelDevice(final int accountType, final String account, final String verifyCode, final String deviceId, String channelId, String apId, Handler callback) {
        // The product id slot receives an empty string here, while cancelIotDevice fills it with
        // productId.
        submit(callback, () -> AppServices.getUserProvider().cancelDevice(accountType, account, verifyCode, deviceId, "", 10000));
    }

    @Override
    public void cancelIotDevice(final String verifyCode, final String deviceId, final String productId, String channelId, String apId, Handler callback) {
        // IoT cancellation passes -1 as the account type and an empty account, so only the
        // verification code, device id and product id vary.
        submit(callback, () -> AppServices.getUserProvider().cancelDevice(-1, "", verifyCode, deviceId, productId, 10000));
    }

    @Override
    public void exportAccountInfo(final UniAccountUniversalInfo account, Handler callback) {
        submit(callback, () -> AppServices.getUserProvider().exportAccountInfo(account, 10000));
    }

    @Override
    public boolean canUseEmail() {
        // This checks the e-mail of the cached user info, not the getEmail2 value that
        // needBindEmail reads.
        return !TextUtils.isEmpty(accountManager.getUserInfo().getEmail());
    }

    @Override
    public boolean canUsePhone() {
        // Like canUseEmail, this reads the cached user info and does not make a remote call.
        return !TextUtils.isEmpty(accountManager.getUserInfo().getPhone());
    }
}
