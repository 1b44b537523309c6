package com.mm.android.services.user;

/**
 * Turns the cloud login name into the name the P2P service logs in with, in the app modes other
 * than the account app.
 */
public interface LoginNameProvider {
    String convertLoginName(String loginName);
}
