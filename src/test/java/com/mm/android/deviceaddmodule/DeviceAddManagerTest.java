package com.mm.android.deviceaddmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.company.NetSDK.SimulatedDevice;
import com.company.NetSDK.SimulatedLan;
import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.deviceaddmodule.manager.DeviceAddManager;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceAddManagerTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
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
                reply[0] = Message.obtain(msg);
            }
        });
        for (int i = 0; i < 500 && reply[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply[0];
    }

    @Test
    public void aDeviceGivenItsWifiOverItsHotspotIsBoundIntoTheAccountsList() throws Exception {
        DeviceAddManager manager = DeviceAddManager.getInstance();
        DeviceAddInfo info = DeviceAddInfoManager.getInstance().reset();
        assertEquals(3021, await(cb -> manager.getDeviceInfo("CAM999999999", "", cb)).arg1);

        assertEquals(1, await(cb -> manager.getDeviceInfo("CAM100000001", "", cb)).what);
        assertEquals("SoftAP,LAN", info.getConfigMode());
        assertEquals("offline", info.getStatus());
        assertEquals("unbind", info.getBindStatus());
        assertEquals(3030, await(cb -> manager.bindDevice("CAM100000001", "", "", "", "", "", "", cb)).arg1);

        SimulatedDevice camera = SimulatedLan.add(new SimulatedDevice("CAM100000001", "192.168.1.108"));
        camera.password = "SC100001";
        camera.visibleWlans.put("HomeNet", 80);
        DeviceNetInfoManager device = DeviceNetInfoManager.getInstance();
        long login = device.login("192.168.1.108", "SC100001");
        assertNotEquals(0, login);
        assertEquals("HomeNet", device.queryWlans(login).get(0).getSsid());
        assertEquals(true, device.setWlan(login, "HomeNet", "router-pw"));

        assertEquals(1, await(cb -> manager.queryDeviceStatus("CAM100000001", "", 5, cb)).what);
        assertEquals(1, await(cb -> manager.bindDevice("CAM100000001", "", "", "", "", "", "", cb)).what);
        assertEquals(1, await(cb -> manager.modifyDeviceName("CAM100000001", "0", "Porch", cb)).what);
        Message loaded = await(cb -> UnifiedApi.getDeviceProvider().loadDevices(0, 50, cb));
        @SuppressWarnings("unchecked")
        List<DHDevice> devices = (List<DHDevice>) loaded.obj;
        DHDevice bound = null;
        for (DHDevice d : devices) {
            if ("CAM100000001".equals(d.getDeviceId())) {
                bound = d;
            }
        }
        assertEquals("Porch", bound.getName());
    }
}
