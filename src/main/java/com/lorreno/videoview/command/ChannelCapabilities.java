package com.lorreno.videoview.command;

/**
 * A source whose stream is locked by a password (the device's video key).
 */
public interface ChannelCapabilities {
    String getPassword();

    void setPassword(String password);

}
