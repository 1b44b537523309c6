/*
 * Calls the add manager's cloud queries directly, without any screen, against a local cloud
 * server. Each call goes through await(), which hands it a callback, idles the main looper until a
 * reply arrives and returns a copy of the message. The test then reads what, arg1, and the shared
 * add info that the query filled in.
 */
package com.mm.android.deviceaddmodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.company.NetSDK.SimulatedLan;
import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.deviceaddmodule.manager.DeviceAddManager;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceAddManagerTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
        // Points the REST client at the local server before any call.
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        SimulatedLan.clear();
    }

    @After
    public void tearDown() {
        SimulatedLan.clear();
        cloud.stop();
    }

    /** Runs the call and waits on the main looper for its reply. */
    private static Message await(java.util.function.Consumer<MessageCallback> call) throws InterruptedException {
        final Message[] reply = new Message[1];
        call.accept(new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // Copied because Android recycles a message once its handler returns, which clears
                // its fields.
                reply[0] = Message.obtain(msg);
            }
        });
        // Up to 500 rounds of 10 ms; on timeout null comes back, and the test fails when it reads
        // the reply.
        for (int i = 0; i < 500 && reply[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply[0];
    }

    @Test
    public void anUnknownSnAndAnOfflineDeviceAreRefused() throws Exception {
        DeviceAddManager manager = DeviceAddManager.getInstance();
        // The reset info is the instance that the later getDeviceInfo call fills, so its fields
        // are checked afterwards.
        DeviceAddInfo info = DeviceAddInfoManager.getInstance().reset();
        assertEquals(3021, await(cb -> manager.getDeviceInfo("CAM999999999", "", cb)).arg1);

        assertEquals(1, await(cb -> manager.getDeviceInfo("CAM100000001", "", cb)).what);
        assertEquals("SoftAP,LAN", info.getConfigMode());
        assertEquals("offline", info.getStatus());
        assertEquals("unbind", info.getBindStatus());
        // The offline device can be neither bound nor have its status queried; both calls refuse
        // with the same arg1.
        assertEquals(3030, await(cb -> manager.bindDevice("CAM100000001", "", "", "", "", "", "", cb)).arg1);
        assertEquals(3030, await(cb -> manager.queryDeviceStatus("CAM100000001", "", 1, cb)).arg1);
    }
}
