/*
 * Keeps the user's session state in a single process-wide instance. It wraps remote user-provider
 * calls and mirrors their results into a cached UniUserInfo and into preferences. The cached
 * record is loaded lazily from the USER_DATA preference and written back by saveUserInfo and by a
 * few direct writes. loginAndSync stores credentials with the app provider, syncs the profile,
 * remembers the name and an encrypted password, then starts P2P setup on a background task;
 * autoLogin replays the remembered pair through the same method. logout and clearAllData reset the
 * flag, drop stored secrets and fall back to the app's default credentials.
 */
package com.mm.android.usermodule.provider;

import android.text.TextUtils;

import com.mm.android.mobilecommon.base.TaskExecutor;
import com.mm.android.mobilecommon.entity.P2pServerInfo;
import com.mm.android.mobilecommon.entity.ServerInfo;
import com.mm.android.mobilecommon.entity.user.AccountCancellationInfo;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.entity.user.UniLoginInfo;
import com.mm.android.mobilecommon.entity.user.UniUserInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.mobilecommon.utils.PasswordUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.services.AppServices;

import java.util.List;

public class UserAccountManager implements IAccountManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile UserAccountManager instance = null;
    /**
     * In-memory copy of the profile. Null means it is not loaded yet, and getUserInfo then reloads
     * it from preferences.
     */
    private UniUserInfo userInfo;
    private boolean loggedIn = false;
    private UniLoginInfo loginInfo;

    private UserAccountManager() {

    }

    public static UserAccountManager getInstance() {
        if (instance == null) {
            synchronized (UserAccountManager.class) {
                if (instance == null) {
                    instance = new UserAccountManager();
                }
            }
        }
        return instance;
    }

    public UniLoginInfo loginWithThirdAccount(UniAccountUniversalInfo.ThirdAccountType type, String ocuserid) throws BusinessException {
        UniLoginInfo loginInfo = AppServices.getUserProvider().loginWithThirdAccount(type, ocuserid, 10000);
        // The session id is applied only when a login result comes back. A null result is returned
        // to the caller without touching the session.
        if (loginInfo != null) {
            setSessionToken(loginInfo.getSessionId());
        }
        return loginInfo;
    }

    public UniUserInfo switchAccount(UniAccountUniversalInfo oldAccount, UniAccountUniversalInfo newAccount) throws BusinessException {
        // These steps run only if the server accepts the switch. The field for the old account's
        // type is blanked first, then the field for the new type is set, and each step persists.
        // Example: old phone and new email clears the phone and stores the email; if both are
        // phones, the phone is simply overwritten. The cached profile is returned in either case.
        if (AppServices.getUserProvider().switchAccount(oldAccount, newAccount, 10000)) {
            if (oldAccount.getAccountType() == UniAccountUniversalInfo.AccountType.Phone) {
                userInfo = createPhoneUser("");
            } else {
                userInfo = createEmailUser("");
            }
            if (newAccount.getAccountType() == UniAccountUniversalInfo.AccountType.Phone) {
                userInfo = createPhoneUser(newAccount.getAccount());
            } else {
                userInfo = createEmailUser(newAccount.getAccount());
            }
            saveRealName(newAccount.getAccount());
        }
        return getUserInfo();
    }

    /**
     * Mutates the cached record, which getUserInfo never returns as null, and writes it straight
     * to preferences, skipping the lastMD5 and preCountry handling in saveUserInfo.
     */
    public UniUserInfo updateUserIcon(UniUserInfo.UserIcon userIcon) {
        UniUserInfo userInfo = getUserInfo();
        userInfo.setUserIcon(userIcon);
        this.userInfo = userInfo;
        PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).put("USER_DATA", this.userInfo);
        return userInfo;
    }

    /**
     * 该方法必须在子线程中调用
     */
    public UniUserInfo loginAndSync(String userName, String userPass, double latitude, double longitude, boolean isPhone, boolean restoreLoginStatusOnError) throws BusinessException {
        UniUserInfo userInfo = new UniUserInfo();
        String oldSession = AppServices.getAppProvider().getLoginSession();
        AppServices.getAppProvider().setLoginSession(oldSession);
        try {
            int timeZone;
            // A phone login goes through two credential stages. For example, user abc is first
            // stored as account\abc with the encoded password before the provider login call. Then
            // the pair is replaced by token/ plus the returned user name, with the returned token
            // as the password.
            if (isPhone) {
                userName = "account\\" + userName;
                userPass = PasswordUtils.encodePassword(userPass);
                storeCredentials(userName, userPass);

                UniLoginInfo loginInfo = AppServices.getUserProvider().login(latitude, longitude, 10000);
                // The real name is saved without the account prefix, alongside the already encoded
                // password.
                saveRealNameLogin(userName.replace("account\\", ""), userPass);
                userName = "token/" + loginInfo.getUsername();
                userPass = loginInfo.getToken();

                saveSessionId(loginInfo.getSessionId());
                setSessionToken(loginInfo.getSessionId());
            }
            // For non-phone calls such as autoLogin, the supplied pair is stored as given. After a
            // phone login this stores the token pair.
            storeCredentials(userName, userPass);
            timeZone = DateUtils.getTimeZone();
            userInfo = AppServices.getUserProvider().syncUserInfo(timeZone, 10000);
            saveUserInfo(userInfo);
            // The remembered pair is whatever userName and userPass now hold, so after a phone
            // login it is the token pair. autoLogin later replays that pair with isPhone false.
            saveRememberedLogin(userName, userPass);
            setLoggedIn(true);
            AppServices.getAppProvider().setUserPhone(userInfo.getPhone());
        } catch (BusinessException e) {
            // When restoreLoginStatusOnError is true, as autoLogin passes, a failure leaves the
            // stored credentials and the logged-in flag as they were; otherwise both are reset.
            // The exception is always rethrown.
            if (!restoreLoginStatusOnError) {
                clearCredentials();
                setLoggedIn(false);
            }
            throw e;
        } finally {

            // This runs on success and on failure, so the app provider receives whichever
            // credential stage was reached, for example the account-prefixed pair if the phone
            // login call threw.
            AppServices.getAppProvider().setLoginAccount(userName, userPass);

            final String finalUserName = userName;
            final String finalUserPass = userPass;
            // Runs later on a background task and reads the server list at that point; if the list
            // is null, nothing is initialised. A p2p entry supplies the P2P address and a pss
            // entry the second address, and a later entry of the same type overwrites an earlier
            // one.
            final Runnable resetVideo = new Runnable() {
                @Override
                public void run() {
                    P2pServerInfo p2pServer = new P2pServerInfo();
                    String pssIP = "";
                    int pssPort = 0;
                    List<ServerInfo> serverList = AppServices.getServerProvider().getServerInfos();
                    if (serverList != null) {

                        for (ServerInfo server : serverList) {
                            if (server != null) {
                                if (server.getType().equals("p2p")) {
                                    p2pServer.setIp(server.getIp());
                                    p2pServer.setPort(server.getPort());
                                    server.getP2pSK();
                                    server.getP2pAK();
                                } else if (server.getType().equals("pss")) {
                                    pssIP = server.getIp();
                                    pssPort = server.getPort();
                                }
                            }
                        }

                        String ip = p2pServer.getIp();
                        int port = p2pServer.getPort();
                        String tokenLoginName = new String(finalUserName);
                        String userNamePrefix = "token/";
                        String systemUid = "LeChange\\Base\\phone\\lcbaseapp\\";
                        // For app type 0, a token name has token/ replaced by a fixed system
                        // prefix, so token/abc becomes that prefix followed by abc; other names
                        // pass through unchanged. Other app types hand the name to the login-name
                        // provider for conversion.
                        if (AppServices.getAppProvider().getAppType() == 0) {
                            if (tokenLoginName.startsWith(userNamePrefix)) {
                                tokenLoginName = systemUid + tokenLoginName.replace(userNamePrefix, "");
                            }
                            AppServices.getAppProvider().initP2pService(ip, port, pssIP, pssPort, tokenLoginName, finalUserPass);
                        } else {
                            tokenLoginName = AppServices.getLoginNameProvider().convertLoginName(tokenLoginName);
                            AppServices.getAppProvider().initP2pService(ip, port, pssIP, pssPort, tokenLoginName, finalUserPass);

                        }
                    }
                }

            };
            TaskExecutor.execute(resetVideo);
            // Config is loaded only when a password is remembered. Any exception here is printed
            // and swallowed, so it cannot replace the returned profile or the rethrown
            // BusinessException.
            try {
                if (hasSavedPassword()) {
                    AppServices.getAppProvider().setUserId(String.valueOf(getUserInfo().getUserId()));
                    AppServices.getAppProvider().setUserConfig(AppServices.getUserProvider().queryUserConfig(10000));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userInfo;
    }


    public void saveUserInfo(UniUserInfo userInfo) {
        // Null input is ignored. The new icon's lastMD5 takes the cached icon's avatarMD5, or an
        // empty string if the cache has none. preCountry is always taken from preferences,
        // overwriting whatever the passed record carried.
        if (userInfo != null) {
            String lastMD5 = "";
            if (this.userInfo != null && this.userInfo.getUserIcon() != null) {
                lastMD5 = this.userInfo.getUserIcon().avatarMD5;
            }
            if (userInfo.getUserIcon() != null) {
                UniUserInfo.UserIcon ui = userInfo.getUserIcon();
                ui.lastMD5 = lastMD5;
                userInfo.setUserIcon(ui);
            }
            userInfo.setPreCountry(getPreCountry());
            this.userInfo = userInfo;
            PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).put("USER_DATA", this.userInfo);
        }
    }

    /**
     * Phone login calls this twice: first with the account-prefixed pair, then with the token
     * pair.
     */
    public void storeCredentials(String loginName, String loginPassword) {
        AppServices.getAppProvider().setCredentials(loginName, loginPassword);
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean autoLogin(double latitude, double longitude) throws BusinessException {
        String loginName = getSavedUserName();
        String password = getSavedPassword();
        boolean result = true;

        // Returns false without any network call when either remembered value is empty. Otherwise
        // the remembered pair is stored as given, failures keep the current login state, and the
        // BusinessException still propagates.
        if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(password)) {
            result = false;
        } else {
            UniUserInfo uniUserInfo = loginAndSync(loginName, password, latitude, longitude, false, true);
            if (null == uniUserInfo) {
                result = false;
            }
        }
        return result;
    }

    public boolean checkAccount(UniAccountUniversalInfo account) throws BusinessException {
        return AppServices.getUserProvider().checkAccount(account, 10000);
    }

    public boolean verifyAccount(UniAccountUniversalInfo account, String verifyCode) throws BusinessException {
        return AppServices.getUserProvider().verifyAccount(account, verifyCode, 10000);
    }

    public boolean isNameAvailable(String userName) throws BusinessException {
        return AppServices.getUserProvider().checkUserName(userName, 10000);
    }

    public boolean resetPassword(String account, String pwdNew, String verifyCode, String type) throws BusinessException {
        return AppServices.getUserProvider().resetPassword(account, pwdNew, verifyCode, type, 10000);
    }

    public UniUserInfo bindAccountInfo(UniAccountUniversalInfo uniAccountUniversalInfo) throws BusinessException {
        UniUserInfo uniUserInfo = AppServices.getUserProvider().bindAccount(uniAccountUniversalInfo, 10000);
        UniUserInfo info = getUserInfo();
        // A user id of 0 from the server means no profile fields are copied, but the bound phone
        // or email is still written from the request.
        if (uniUserInfo.getUserId() != 0) {
            info.setUserId(uniUserInfo.getUserId());
            info.setNickName(uniUserInfo.getNickName());
            info.setCountry(uniUserInfo.getCountry());
            info.setUserIcon(uniUserInfo.getUserIcon());
        }
        if (uniAccountUniversalInfo.getAccountType() == UniAccountUniversalInfo.AccountType.Phone) {
            info.setPhone(uniAccountUniversalInfo.getAccount());
        } else {
            info.setEmail(uniAccountUniversalInfo.getAccount());
        }
        saveUserInfo(info);
        // A failed refresh is only printed, and the locally updated record is returned instead.
        try {
            refreshUserInfo();
        } catch (BusinessException e) {
            e.printStackTrace();
        }
        return getUserInfo();
    }

    public UniUserInfo updateNickName(String nickName) throws BusinessException {
        boolean result = AppServices.getUserProvider().modifyNickName(nickName, 10000);
        // The cache itself is returned and may be null if the profile was never loaded, because
        // getUserInfo is not used here.
        if (result && userInfo != null) {
            userInfo.setNickName(nickName);
            saveUserInfo(userInfo);
        }
        return userInfo;
    }

    /**
     * Clears the remembered password, the cached profile and the login info, and resets
     * credentials to the defaults. The remembered user name and real name stay in preferences.
     */
    public void logout() {
        setLoggedIn(false);
        clearPassword();
        userInfo = null;
        loginInfo = null;
        clearCredentials();
    }

    public boolean unbindThirdAccount(UniAccountUniversalInfo.ThirdAccountType type, String mobile) throws BusinessException {
        return AppServices.getUserProvider().unbindThirdAccount(type, mobile, 10000);
    }

    public boolean changePassword(String oldPassword, String newPassword) throws BusinessException {
        return AppServices.getUserProvider().changePassword(oldPassword, newPassword, 10000);
    }

    public UniUserInfo fetchUserInfoByAccount(UniAccountUniversalInfo account) throws BusinessException {
        UniUserInfo userInfo;
        boolean result = AppServices.getUserProvider().changeAccount(account, 10000);
        // If the server refuses, a fresh empty UniUserInfo is returned and the cache is left
        // untouched. On success the cache is updated and persisted.
        if (result) {
            if (account.getAccountType() == UniAccountUniversalInfo.AccountType.Phone) {
                userInfo = createPhoneUser(account.getAccount());
            } else {
                userInfo = createEmailUser(account.getAccount());
            }
        } else {
            userInfo = new UniUserInfo();
        }
        return userInfo;
    }

    public UniUserInfo fetchUserIcon(String uid) throws BusinessException {
        UniUserInfo.UserIcon userIcon = AppServices.getUserProvider().getUserIcon(uid, 10000);
        // Returns the cache unchanged, possibly null, when the server gives no icon or no profile
        // is cached. Otherwise the icon is stored through updateUserIcon.
        return userIcon == null || userInfo == null ? userInfo : updateUserIcon(userIcon);
    }

    public void clearCredentials() {
        // Credentials go back to the app provider's default pair rather than to empty strings.
        AppServices.getAppProvider().setCredentials(AppServices.getAppProvider().getDefaultUserName(), AppServices.getAppProvider().getDefaultPassword());
    }

    public void saveRememberedLogin(String account, String password) {
        PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).putString("USER_NAME_HELP", account);
        // The password is encrypted with the account name as the key, so getSavedPassword can
        // decrypt it only while that same name is stored.
        password = CryptoUtils.encrypt(password, account);
        PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).putString("USER_PSW_HELP", password);
    }

    public UniUserInfo changeCountry(String country) throws BusinessException {
        boolean result = AppServices.getUserProvider().modifyCountry(country, 10000);
        if (result && this.userInfo != null) {
            // 保存修改国家接口请求之前数据
            savePreCountry(this.userInfo.getCountry());
            // savePreCountry must run before saveUserInfo, because saveUserInfo resets preCountry
            // from preferences; reversing the order would bring back the older value. Example:
            // changing country A to B stores A as preCountry and B as country.
            this.userInfo.setPreCountry(this.userInfo.getCountry());
            this.userInfo.setCountry(country);
            this.saveCountry(country);
            saveUserInfo(this.userInfo);
        }
        return this.userInfo;
    }

    public String getSavedUserName() {
        return PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).getString("USER_NAME_HELP");
    }

    public void saveRealNameLogin(String account, String password) {
        PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).putString("USER_REAL_NAME_HELP", account);
        password = CryptoUtils.encrypt(password, account);
        PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).putString("USER_REAL_PSW_HELP", password);
    }

    public boolean isAccountBound(UniAccountUniversalInfo account) throws BusinessException {
        return AppServices.getUserProvider().isAccountBound(account, 10000);
    }

    public String getSavedPassword() {
        String loginName = getSavedUserName();
        if (TextUtils.isEmpty(loginName)) {
            // With no saved name there is no decryption key, so an empty string is returned even
            // if a password is stored.
            return "";
        }
        String pwd = PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).getString("USER_PSW_HELP");
        return TextUtils.isEmpty(pwd) ? "" : CryptoUtils.decrypt(pwd, loginName);
    }

    public void saveSessionId(String sessionId) {
        PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).putString("USER_SESSIONID", sessionId);
    }

    public boolean unbindAccount(UniAccountUniversalInfo uniAccountUniversalInfo) throws BusinessException {
        return AppServices.getUserProvider().unbindAccount(uniAccountUniversalInfo, 10000);
    }

    public String getSavedRealName() {

        return PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).getString("USER_REAL_NAME_HELP");
    }

    public String getAccountToken(UniAccountUniversalInfo uniAccountUniversalInfo) throws BusinessException {
        return AppServices.getUserProvider().getAccountToken(uniAccountUniversalInfo, 10000);
    }

    public void setSessionToken(String token) {
        AppServices.getAppProvider().setSessionId(token);
    }

    public UniUserInfo createPhoneUser(String phone) {
        // Works on the cached record, loading it first if needed, and persists it. An empty phone
        // clears the field, which switchAccount relies on.
        UniUserInfo userInfo = getUserInfo();
        userInfo.setPhone(phone);
        saveUserInfo(userInfo);
        return userInfo;
    }

    public void clearPassword() {
        PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).putString("USER_PSW_HELP", "");
    }

    public boolean updateAccount(UniAccountUniversalInfo account) throws BusinessException {
        return AppServices.getUserProvider().updateAccount(account, 10000);
    }

    public AccountCancellationInfo getAccountCancellationInfo(UniAccountUniversalInfo account) throws BusinessException {
        return AppServices.getUserProvider().getAccountCancellationInfo(account, 10000);
    }

    public UniUserInfo createEmailUser(String email) {
        UniUserInfo userInfo = getUserInfo();
        userInfo.setEmail(email);
        saveUserInfo(userInfo);
        return userInfo;
    }

    public void clearRealName() {
        PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).putString("USER_REAL_NAME_HELP", "");
    }

    public String getPhone2() {

        return getUserInfo().getPhone();
    }

    public void setIconMd5(String md5) {
        // Only lastMD5 changes, and the record is written straight to USER_DATA without going
        // through saveUserInfo.
        if (userInfo != null && userInfo.getUserIcon() != null) {
            userInfo.getUserIcon().lastMD5 = md5;
        }
        if (userInfo != null) {
            PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).put("USER_DATA", userInfo);
        }
    }

    public String getEmail2() {

        return getUserInfo().getEmail();
    }

    public void saveRealName(String account) {
        PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).putString("USER_REAL_NAME_HELP", account);
    }

    public void clearAllData() {
        // Unlike logout, this also clears the remembered real name, but it does not reset
        // loginInfo.
        setLoggedIn(false);
        userInfo = null;
        clearPassword();
        clearRealName();
        clearCredentials();
    }

    public void saveCountry(String country) {
        PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).putString("user_country", country);
    }

    public String getPreCountry() {
        return PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).getString("user_pre_country", "");
    }

    public void savePreCountry(String country) {
        PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).putString("user_pre_country", country);
    }

    public boolean hasSavedPassword() {
        // clearPassword writes an empty string, which this check counts as no saved password.
        return !TextUtils.isEmpty(PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).getString("USER_PSW_HELP"));
    }

    public UniUserInfo getUserInfo() {
        // Never returns null: a missing value or a non-UniUserInfo value in preferences yields a
        // new empty record, which becomes the cache.
        if (userInfo != null) {
            return userInfo;
        }

        Object object = PreferenceHelper.getInstance(AppServices.getAppProvider().getAppContext()).get("USER_DATA", new UniUserInfo());
        if (object instanceof UniUserInfo) {
            this.userInfo = (UniUserInfo) object;
        } else {
            this.userInfo = new UniUserInfo();
        }
        return this.userInfo;
    }

    /**
     * 刷新用户信息
     */
    public UniUserInfo refreshUserInfo() throws BusinessException {
        UniUserInfo userInfo = AppServices.getUserProvider().getUserInfo(10000);

        // The server profile replaces the cache, but the cached entry URL is copied onto it first.
        if (null != this.userInfo) {
            userInfo.setEntryUrl(this.userInfo.getEntryUrl());
        }
        saveUserInfo(userInfo);
        return getUserInfo();
    }

    public long getUserId2() {
        return getUserInfo().getUserId();
    }

    public String getTokenUserName() {

        // Strips the token/ prefix that phone logins add to the remembered name.
        return getSavedUserName().replace("token/", "");
    }

    public AccountCancellationInfo fetchCancellationInfo() throws BusinessException {
        return AppServices.getUserProvider().getCancellationInfo(10000);
    }
}
