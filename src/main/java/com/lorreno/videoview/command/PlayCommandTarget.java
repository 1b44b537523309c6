package com.lorreno.videoview.command;

/**
 * The device channel that a play source's commands go to.
 */
public interface PlayCommandTarget {
    String getDeviceSn();

    int getChannelIndex();

    String getShareState();
}
