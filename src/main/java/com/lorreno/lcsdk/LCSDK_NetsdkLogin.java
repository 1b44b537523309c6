package com.lorreno.lcsdk;

/**
 * The app's own NetSDK login, which the P2P layer may use instead of its own.
 */
public interface LCSDK_NetsdkLogin {
}
