package com.mm.android.playmodule.presenter;

import com.lorreno.videoview.LCChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/** Fits a window's channel to its device as the cache last saw it. */
public interface ChannelPresenter {
    void initChannel(LCChannel channel, DHDevice device);
}
