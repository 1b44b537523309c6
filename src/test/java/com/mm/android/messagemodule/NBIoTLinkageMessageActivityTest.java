/*
 * Tests the screen for an NB-IoT gateway alarm: it lists the cameras linked to the alarm and can
 * turn off the gateway's siren. Before each test a cloud is started, an account logs in through
 * the AccountTestSupport helpers, and three linkage messages are seeded in the cloud's state. Each
 * test opens the screen with an alarm for a given device id and then checks the list, the ignore
 * button and the cloud's record for that device.
 */
package com.mm.android.messagemodule;

import static com.mm.android.usermodule.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.messagemodule.ui.mvp.view.NBIoTLinkageMessageActivity;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class NBIoTLinkageMessageActivityTest {
    private CloudServer cloud;

    @Before
    public void start() throws Exception {
        cloud = startCloud();
        logIn("demo1234");
        // Two entries share alarmId 77, the id given to the alarm that open builds, and one has
        // 78; the tests expect only the two matching entries to be listed.
        cloud.state.list("linkageMessages")
                .put(new JSONObject().put("alarmId", "77").put("id", 1).put("time", 1000L).put("deviceId", "4K0A1B2PAZ00001").put("channelId", "0").put("name", "Front Door"))
                .put(new JSONObject().put("alarmId", "77").put("id", 2).put("time", 2000L).put("deviceId", "5J0C3D4PAZ00002").put("channelId", "1").put("name", "Yard"))
                .put(new JSONObject().put("alarmId", "78").put("id", 3).put("time", 3000L).put("deviceId", "5J0C3D4PAZ00002").put("channelId", "0").put("name", "Other alarm"));
    }

    @After
    public void stop() {
        cloud.stop();
    }

    private static NBIoTLinkageMessageActivity open(String deviceId) {
        UniAlarmMessageInfo alarm = new UniAlarmMessageInfo();
        alarm.setId(77);
        alarm.setDeviceId(deviceId);
        alarm.setName("Gateway alarm");
        alarm.setAlarmMessageType("smartPIR");
        // The alarm is passed in as a serializable extra under MESSAGE_INFO, the key the screen is
        // expected to read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NBIoTLinkageMessageActivity.class).putExtra("MESSAGE_INFO", alarm);
        return Robolectric.buildActivity(NBIoTLinkageMessageActivity.class, intent).setup().get();
    }

    @Test
    public void theAlarmsLinkedCamerasAreListedAndItsSirenTurnedOff() throws Exception {
        NBIoTLinkageMessageActivity page = open("6K0E5F6PAZ00003");
        ListView cameras = page.findViewById(R.id.linkage_camera_list);
        waitUntil(() -> cameras.getAdapter() != null);
        // Two rows: the two entries with alarmId 77, not the third one with 78.
        assertEquals(2, cameras.getAdapter().getCount());
        // Row 1 is the second seeded entry, the camera named "Yard".
        View row = cameras.getAdapter().getView(1, null, cameras);
        assertEquals("Yard", ((TextView) row.findViewById(R.id.linkage_name)).getText().toString());
        // The alarm's type "smartPIR" is expected to produce the title "PIR alarm", not the
        // alarm's own name.
        assertEquals("PIR alarm", ((TextView) page.findViewById(R.id.message_title_tv)).getText().toString());

        View ignore = page.findViewById(R.id.ignore_tv);
        assertEquals(View.VISIBLE, ignore.getVisibility());
        click(page.getWindow().getDecorView(), R.id.ignore_tv);
        // The gateway's record in the cloud state; tapping ignore is expected to set its
        // alarmSound to "muted".
        JSONObject gateway = cloud.state.find("devices", "deviceId", "6K0E5F6PAZ00003");
        waitUntil(() -> "muted".equals(gateway.optString("alarmSound")));
        assertEquals("muted", gateway.optString("alarmSound"));
    }

    @Test
    public void anAlarmOfAnUnknownDeviceShowsNoCamerasAndSaysWhy() throws Exception {
        NBIoTLinkageMessageActivity page = open("NOSUCHDEVICE");
        // For a device id the cloud does not know, the screen is expected to give a toast, hide
        // the ignore button and show the empty-list tip.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getLatestToast() != null);
        assertEquals(View.GONE, page.findViewById(R.id.ignore_tv).getVisibility());
        assertEquals(View.VISIBLE, page.getWindow().getDecorView().findViewById(R.id.linkage_empty_tip).getVisibility());
    }
}
