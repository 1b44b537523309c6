/*
 * Robolectric tests drive the device log sub page of CommonSubPageActivity against a CloudServer
 * that each test starts and stops. Each test checks both the screen and the JSON state the server
 * keeps. The first test reads the switch, flips it, and confirms the flag was stored on the
 * server. It then reopens the page to see the stored value, and checks the result handed back when
 * leaving. The second test marks the device offline before opening and expects the failure text in
 * place of the switch.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.CAMERA;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.DeviceLogSwitchPresenter;
import com.mm.android.unifiedapimodule.UnifiedApi;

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
public class DeviceLogPageTest {
    private CloudServer cloud;

    @Before
    public void loadTheDevices() throws Exception {
        // The server has to exist before RestApi.init can be given its address, and loadDevices
        // runs only after the REST client is pointed at it.
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Opens the sub page the way the device log row does. */
    private CommonSubPageActivity open() {
        // The extras carry the page type and the cached camera device, as the settings row sends
        // them; setup() takes the activity through create, start and resume, so its first read
        // begins here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSubPageActivity.class)
                .putExtra("DEVICE_SETTING_SUB_PAGE_TYPE", "SUB_PAGE_DEVICE_LOG")
                .putExtra("DHDEVICE_INFO", UnifiedApi.getDeviceCacheManager().getDevice(CAMERA));
        return Robolectric.buildActivity(CommonSubPageActivity.class, intent).setup().get();
    }

    @Test
    public void theLogSwitchIsReadChangedOnTheDeviceAndHandedBack() throws Exception {
        CommonSubPageActivity activity = open();
        View logSwitch = activity.findViewById(R.id.setting_item_switch);
        // The switch stays hidden until the read succeeds, so its becoming visible marks the end
        // of loading; the offline test shows it staying GONE on failure.
        waitFor(() -> logSwitch.getVisibility() == View.VISIBLE);
        assertFalse(logSwitch.isSelected());

        logSwitch.performClick();
        waitFor(logSwitch::isSelected);
        // The change is checked in the server's stored settings, not only in the view's selected
        // state.
        JSONObject settings = cloud.state.find("devices", "deviceId", CAMERA).getJSONObject("settings");
        assertTrue(settings.getBoolean("log"));
        // A second page opened after the change must show the switch on, proving the value is read
        // back rather than kept only by the first activity.
        CommonSubPageActivity again = open();
        waitFor(() -> again.findViewById(R.id.setting_item_switch).isSelected());

        activity.onBackPressed();
        // -1 as the default lets a missing DEVICE_LOG_ENABLE extra fail the comparison instead of
        // matching by chance.
        assertEquals(DeviceLogSwitchPresenter.ENABLED, shadowOf(activity).getResultIntent().getIntExtra("DEVICE_LOG_ENABLE", -1));
    }

    @Test
    public void anOfflineDeviceShowsTheLoadFailure() throws Exception {
        // The status is changed on the server before the page opens, so the page's very first read
        // fails.
        cloud.state.find("devices", "deviceId", CAMERA).put("status", "offline");
        CommonSubPageActivity activity = open();
        TextView content = activity.findViewById(R.id.setting_item_content);
        waitFor(() -> "Loading failed".contentEquals(content.getText()));
        assertEquals(View.GONE, activity.findViewById(R.id.setting_item_switch).getVisibility());
    }
}
