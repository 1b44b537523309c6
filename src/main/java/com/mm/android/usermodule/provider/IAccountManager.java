package com.mm.android.usermodule.provider;

/**
 * The holder of the current user's login and profile (UserAccountManager).
 */
public interface IAccountManager {
}
