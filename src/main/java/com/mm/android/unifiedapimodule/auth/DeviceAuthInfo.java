package com.mm.android.unifiedapimodule.auth;

/**
 * The account login that the devices' streams are opened under.
 */
public interface DeviceAuthInfo {
    String getToken();

    String getUserName();

    String getPassword();
}
