package com.mm.android.services.config;

/**
 * The app's key pair for the P2P servers.
 */
public interface P2pConfig {
    String getAppKey();

    String getAppSecret();
}
