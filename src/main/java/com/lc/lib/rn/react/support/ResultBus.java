package com.lc.lib.rn.react.support;

import com.lc.lib.rn.react.bean.RequestResult;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands the result of a finished React Native page to its subscribers.
 */
public class ResultBus {
    public static void post(RequestResult result) {
        EventBus.getDefault().post(result);
    }
}
