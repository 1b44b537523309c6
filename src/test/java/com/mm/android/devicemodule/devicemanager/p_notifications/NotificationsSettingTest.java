/*
 * Tests the notification switches of channel "0" of the camera: alarm messages and device offline
 * notices. open builds the page as the channel settings row does, with device and channel ids, and
 * the page reads both switches from the server. The first test flips both switches and reopens the
 * page to read them back; the second checks that an offline camera shows the load failure with the
 * switch hidden.
 */
package com.mm.android.devicemodule.devicemanager.p_notifications;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.CAMERA;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.widget.CommonItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsSettingTest {
    private CloudServer cloud;

    @Before
    public void loadTheDevices() throws Exception {
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Opens the page as the channel settings page's notifications row does. */
    private NotificationsSettingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationsSettingActivity.class)
                .putExtra("device_id", CAMERA).putExtra("channel_id", "0");
        return Robolectric.buildActivity(NotificationsSettingActivity.class, intent).setup().get();
    }

    @Test
    public void alarmMessagesAndOfflineNoticesAreReadSwitchedAndReadBack() throws Exception {
        NotificationsSettingActivity page = open();
        CommonItem alarm = page.findViewById(R.id.alarm_notification_switch);
        CommonItem offline = page.findViewById(R.id.device_offline_notification_switch);
        // Alarm notifications are on in the seed data, so the switch turning on marks the end of
        // the load.
        waitFor(() -> alarm.isSwitchSelected());
        // This camera has no doorbell call row, while the offline notice row is shown.
        assertEquals(View.GONE, page.findViewById(R.id.doorbell_call_notification_layout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.device_offline_notification_layout).getVisibility());

        alarm.findViewById(com.mm.android.mobilecommon.R.id.common_item_switch).performClick();
        waitFor(() -> !alarm.isSwitchSelected());
        // Turning alarms off stores remindStatus "off" on the camera's first channel.
        assertEquals("off", cloud.state.find("devices", "deviceId", CAMERA).getJSONArray("channels").getJSONObject(0).getString("remindStatus"));
        offline.findViewById(com.mm.android.mobilecommon.R.id.common_item_switch).performClick();
        waitFor(offline::isSwitchSelected);

        // A fresh page must show the offline notice on and alarms off, both read from the server.
        NotificationsSettingActivity again = open();
        CommonItem offlineAgain = again.findViewById(R.id.device_offline_notification_switch);
        waitFor(offlineAgain::isSwitchSelected);
        assertFalse(((CommonItem) again.findViewById(R.id.alarm_notification_switch)).isSwitchSelected());
    }

    @Test
    public void anOfflineDeviceShowsTheLoadFailure() throws Exception {
        // An offline camera cannot answer, so the offline notice row shows "Loading failed".
        cloud.state.find("devices", "deviceId", CAMERA).put("status", "offline");
        NotificationsSettingActivity page = open();
        CommonItem offline = page.findViewById(R.id.device_offline_notification_switch);
        waitFor(() -> "Loading failed".equals(offline.getName()));
        // After a failed load the switch is hidden, so the failed row cannot be toggled.
        assertTrue(offline.findViewById(com.mm.android.mobilecommon.R.id.common_item_switch).getVisibility() != View.VISIBLE);
    }
}
