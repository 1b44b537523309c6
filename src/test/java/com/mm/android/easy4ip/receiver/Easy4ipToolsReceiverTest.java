/*
 * Checks how Easy4ipToolsReceiver applies broadcasts from the tools app to the server address and
 * the log level, using Robolectric's ShadowLog to see which Logger calls come through under the
 * "ToolsTest" tag. The single test first proves that info logs are recorded, then sends an address
 * broadcast and a debug broadcast in turn. The log level set by the receiver outlives the test, so
 * an @After method puts it back.
 */
package com.mm.android.easy4ip.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.lorreno.common.log.Logger;
import com.lorreno.lcsdk.LCSDK_Utils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Easy4ipToolsReceiverTest {

    /**
     * Returns true when any entry under the "ToolsTest" tag has exactly this message; a message
     * that was filtered out never reaches ShadowLog, so this tells whether a level is enabled.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ToolsTest")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @After
    public void restoreTheLogLevel() {
        // The receiver changes the SDK log level globally, so it is reset to INFO here; otherwise
        // later tests would run with info logs filtered.
        LCSDK_Utils.setLogLevel(android.util.Log.INFO);
    }

    @Test
    public void anAddressFromTheToolsAppSwitchesTheServerAndTheLogLevel() {
        Application app = RuntimeEnvironment.getApplication();
        // Baseline: an info log must get through before the broadcast, or the later check that
        // info is suppressed would prove nothing.
        Logger.i("ToolsTest", "before");
        assertTrue(logged("before"));

        Intent intent = new Intent(Easy4ipToolsReceiver.ACTION_ADDRESS_CONFIG)
                .putExtra("utp_address", "127.0.0.1:9").putExtra("server_request_mode", 1);
        new Easy4ipToolsReceiver().onReceive(app, intent);

        assertEquals("127.0.0.1:9", PreferenceHelper.getInstance(app).get("entryServer", ""));
        assertTrue(LogUtils.isDebug);
        Logger.i("ToolsTest", "info after");
        Logger.w("ToolsTest", "warning after");
        // After the address broadcast with server_request_mode 1, the test expects info logs to be
        // dropped while warnings still pass.
        assertFalse(logged("info after"));
        assertTrue(logged("warning after"));

        // A debug broadcast with func_number 1 is expected to turn info logging back on.
        new Easy4ipToolsReceiver().onReceive(app, new Intent(Easy4ipToolsReceiver.ACTION_CONFIGURATION_DEBUG).putExtra("func_number", 1));
        Logger.i("ToolsTest", "debug on");
        assertTrue(logged("debug on"));
    }
}
