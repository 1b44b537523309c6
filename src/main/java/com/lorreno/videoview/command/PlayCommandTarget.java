package com.lorreno.videoview.command;

/**
 * A source that belongs to a device channel, so that device commands can reach it.
 */
public interface PlayCommandTarget {
    String getDeviceSn();

    int getChannelIndex();

    String getShareState();
}
