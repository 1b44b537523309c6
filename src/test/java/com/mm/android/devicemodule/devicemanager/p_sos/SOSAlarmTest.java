/*
 * Drives SOSAlarmActivity under Robolectric against a local CloudServer, checking what the SOS
 * page shows and what its buttons change in the gateway's cloud record. Before each test the
 * server is started, RestApi is pointed at it and the device list is loaded, and the server is
 * stopped afterwards. Each page is opened with an alarm message and a notify time, and the tests
 * read the gateway's record from cloud.state to see what the page sent.
 */
package com.mm.android.devicemodule.devicemanager.p_sos;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SOSAlarmTest {
    /**
     * Device id of the gateway whose record in cloud.state the tests read and change; every SOS
     * message built by open names it.
     */
    private static final String GATEWAY = "6K0E5F6PAZ00003";
    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudServer.start();
        // RestApi is pointed at this server's address before loadDevices runs, so the device list
        // comes from this test's server and not from an earlier one.
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * Builds the page as a tapped SOS alarm would, with notifyTime used both as the message time
     * and as the notify time extra, so callers set the alarm's age by choosing it.
     */
    private SOSAlarmActivity open(long notifyTime) {
        UniAlarmMessageInfo message = new UniAlarmMessageInfo();
        message.setDeviceId(GATEWAY);
        message.setName("Hall button");
        message.setTime(notifyTime);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SOSAlarmActivity.class)
                .putExtra("MESSAGE_INFO", message).putExtra("MESSAGE_NOTIFY_TIME", notifyTime);
        // setup() runs create, start and resume, so the page has read its extras and laid out its
        // views when it is returned.
        return Robolectric.buildActivity(SOSAlarmActivity.class, intent).setup().get();
    }

    @Test
    public void anOpenSosIsIgnoredThenTheDeviceIsDisarmed() throws Exception {
        // Marks the gateway as alarming and keeps the JSONObject; later asserts read alarmStatus
        // and sceneMode from it, relying on find returning the live record the server updates.
        JSONObject gateway = cloud.state.find("devices", "deviceId", GATEWAY).put("alarmStatus", "alarm");
        SOSAlarmActivity page = open(System.currentTimeMillis());
        assertEquals("SOS from Hall button", ((TextView) page.findViewById(R.id.sos_info_tv)).getText().toString());
        assertFalse(page.findViewById(R.id.sos_go_preview_btn).isEnabled());

        page.findViewById(R.id.sos_ignore_btn).performClick();
        // The ignore request runs asynchronously, so the test waits for the page to finish before
        // checking that alarmStatus went back to normal.
        waitFor(page::isFinishing);
        assertEquals("normal", gateway.getString("alarmStatus"));

        // A second page is opened for a fresh alarm because the first one has already finished.
        SOSAlarmActivity again = open(System.currentTimeMillis());
        again.findViewById(R.id.sos_disarm_btn).performClick();
        waitFor(again::isFinishing);
        assertEquals("Disarm", gateway.getString("sceneMode"));
    }

    @Test
    public void anExpiredSosOnlyTellsSo() throws Exception {
        // 91 * 1000 ms puts the notify time 91 seconds in the past; the test expects the page to
        // treat this alarm as expired and finish on its own.
        SOSAlarmActivity page = open(System.currentTimeMillis() - 91 * 1000);
        waitFor(page::isFinishing);
        // The scene mode is expected to remain Home, so no disarm reached the cloud for the
        // expired alarm.
        assertEquals("Home", cloud.state.find("devices", "deviceId", GATEWAY).getString("sceneMode"));
    }
}
