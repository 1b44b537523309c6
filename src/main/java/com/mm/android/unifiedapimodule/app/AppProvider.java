package com.mm.android.unifiedapimodule.app;

import android.content.Context;

/**
 * The app itself as a service: its context and how it runs.
 */
public interface AppProvider {
    Context getAppContext();

    /**
     * 1 when the app runs without a cloud account (local mode), 0 for the account app.
     */
    int getAppType();

    /** Opens the main page (the tabs) as the start of a new task. */
    void startMainPage(Context context);

    /** Sets the login that the cloud calls are signed with. */
    void setCredentials(String loginName, String password);

    String getDefaultUserName();

    String getDefaultPassword();

    String getLoginSession();

    void setLoginSession(String session);

    void setSessionId(String sessionId);

    /** The login that the P2P service uses. */
    void setLoginAccount(String loginName, String password);

    void setUserId(String userId);

    void setUserPhone(String phone);

    void setUserConfig(String config);

    void initP2pService(String ip, int port, String pssIp, int pssPort, String loginName, String password);
}
