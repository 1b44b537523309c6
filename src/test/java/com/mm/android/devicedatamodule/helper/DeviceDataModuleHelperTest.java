/*
 * Checks which port the cached login parameters take for each device, depending on its ability
 * string and on the media or RTSP port it carries. cacheLoginParams fills the device cache
 * asynchronously, so cachedPort() polls the cache and reads dstPort from the stored JSON.
 */
package com.mm.android.devicedatamodule.helper;

import static org.junit.Assert.assertEquals;

import com.mm.android.mobilecommon.cache.DeviceCacheManager;
import com.mm.android.mobilecommon.entity.device.DHDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceDataModuleHelperTest {

    private static DHDevice device(String id, String ability, String mediaPort, String rtspPort) {
        DHDevice device = new DHDevice();
        device.setDeviceId(id);
        device.setAbility(ability);
        device.setPrivateMediaPort(mediaPort);
        device.setRtsp_port(rtspPort);
        device.setDeviceUsername("admin");
        device.setDevicePassword("secret");
        return device;
    }

    /**
     * Polls up to 200 times at 10 ms each; an empty string means nothing is cached yet.
     */
    private static int cachedPort(String deviceId) throws Exception {
        for (int i = 0; i < 200; i++) {
            String info = DeviceCacheManager.getInstance().getDeviceLoginInfo(deviceId);
            if (!info.isEmpty()) {
                return new JSONObject(info).getInt("dstPort");
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no login params cached for " + deviceId);
    }

    @Test
    public void loginParamsTakeThePortThatTheDeviceAbilitiesName() throws Exception {
        // Cases: RTSV2 with port "0" must give 554; RTSV2 with 9000 keeps 9000; RTSV1 with no port
        // must give 8086; a device with neither ability but with an RTSP port takes that port.
        DeviceDataModuleHelper.cacheLoginParams(Arrays.asList(
                device("V2", "RTSV2,PBSV2", "0", ""),
                device("V2PORT", "RTSV2", "9000", ""),
                device("V1", "RTSV1", "", ""),
                device("RTSP", "WLAN", "", "10554")));
        assertEquals(554, cachedPort("V2"));
        assertEquals(9000, cachedPort("V2PORT"));
        assertEquals(8086, cachedPort("V1"));
        assertEquals(10554, cachedPort("RTSP"));
    }
}
