package com.lorreno.videoview.command;

/**
 * What a channel's stream supports: 1 (or true) when it does. The protocol ids follow the
 * device's abilities (RTSV, TSV ...).
 */
public interface ChannelCapabilities {
    int isHttpPlaySupport();

    int isHttpTalkSupport();

    int isReuseSupport();

    boolean isTalkTypeSupport();

    boolean isEncrypt();

    void setEncrypt(boolean encrypt);

    String getPassword();

    void setPassword(String password);
}
