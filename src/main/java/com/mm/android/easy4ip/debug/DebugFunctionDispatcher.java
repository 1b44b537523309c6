package com.mm.android.easy4ip.debug;

import android.os.Bundle;

import com.lorreno.lcsdk.LCSDK_Utils;
import com.mm.android.mobilecommon.utils.LogUtils;

/**
 * Runs a debug function that the tools app asks for by number: 1 turns the debug log on (the
 * play SDK at level 3, debug), 0 turns it off (level 6, errors only); other numbers do nothing.
 */
public class DebugFunctionDispatcher {
    public static final int FUNC_LOG_OFF = 0;
    public static final int FUNC_LOG_ON = 1;
    private static final DebugFunctionDispatcher INSTANCE = new DebugFunctionDispatcher();

    public static DebugFunctionDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(int functionNumber, Bundle extras) {
        if (functionNumber == FUNC_LOG_ON || functionNumber == FUNC_LOG_OFF) {
            boolean on = functionNumber == FUNC_LOG_ON;
            LogUtils.setDebugEnabled(on);
            LCSDK_Utils.setLogLevel(on ? 3 : 6);
        }
    }
}
