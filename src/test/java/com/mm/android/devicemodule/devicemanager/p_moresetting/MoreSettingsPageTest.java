/*
 * Tests the more settings page, both for channel "0" of the camera and for the gateway device as a
 * whole. open puts either the cached channel under "DHCHANNEL_INFO" or the cached device under
 * "DHDEVICE_INFO", and that extra decides which rows the page shows. Both objects come from the
 * device cache that loadDevices fills, so every test loads devices before opening a page. Each
 * test flips a row, waits for the server's JSON to change, then opens a fresh page to check that
 * the value is read back.
 */
package com.mm.android.devicemodule.devicemanager.p_moresetting;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.CAMERA;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.unifiedapimodule.UnifiedApi;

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
public class MoreSettingsPageTest {
    /**
     * Device id of the gateway in the server's seed data; it is package visible so
     * NoChannelMoreSettingsTest can use the same device.
     */
    static final String GATEWAY = "6K0E5F6PAZ00003";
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

    /** Opens the page as the settings page's "more settings" row does: for a channel, or a device. */
    public static DeviceMoreSettingActivity open(String key, java.io.Serializable what) {
        // The cached channel or device travels as a Serializable intent extra, the way the
        // settings page's row passes it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceMoreSettingActivity.class).putExtra(key, what);
        return Robolectric.buildActivity(DeviceMoreSettingActivity.class, intent).setup().get();
    }

    public static DeviceMoreSettingActivity openChannel() {
        // Reads channel "0" of the camera from the cache, so it only works after loadDevices has
        // run.
        return open("DHCHANNEL_INFO", UnifiedApi.getDeviceCacheManager().getChannel(CAMERA, "0"));
    }

    /** The row a view stub became. */
    static View row(Activity page, int stub) {
        // An inflated view stub is replaced by a view carrying the same id, so this returns the
        // row, or null when the stub was never inflated.
        return page.findViewById(stub);
    }

    private JSONObject settings(String deviceId) throws Exception {
        return cloud.state.find("devices", "deviceId", deviceId).getJSONObject("settings");
    }

    @Test
    public void theChannelPageShowsTheRowsItsDeviceCanDoAndFlipsTheImage() throws Exception {
        DeviceMoreSettingActivity page = openChannel();
        assertEquals(View.VISIBLE, row(page, R.id.viewstub_surface_flip).getVisibility());
        assertEquals(View.VISIBLE, row(page, R.id.viewstub_device_reboot).getVisibility());
        // The camera channel offers no sound and light alarm: its stub either never inflated,
        // giving null, or is not visible.
        assertTrue(row(page, R.id.viewstub_sound_light_alarm) == null || row(page, R.id.viewstub_sound_light_alarm).getVisibility() != View.VISIBLE);
        View flip = row(page, R.id.viewstub_surface_flip).findViewById(R.id.setting_item_switch);
        // The overturn key shows up once the page's first read has reached the server, so the
        // switch state checked next is the loaded one.
        waitFor(() -> settings(CAMERA).has("overturn"));
        assertFalse(flip.isSelected());

        flip.performClick();
        waitFor(flip::isSelected);
        // The flip is stored per channel, keyed by channel id "0".
        assertTrue(settings(CAMERA).getJSONObject("overturn").getBoolean("0"));
        // Besides the server, the cached channel is updated, with its overturn status set to
        // "Reverse".
        assertEquals("Reverse", UnifiedApi.getDeviceCacheManager().getChannel(CAMERA, "0").getOverturnStatus());
        // A second page built from the cache must show the switch on as well.
        View again = row(openChannel(), R.id.viewstub_surface_flip).findViewById(R.id.setting_item_switch);
        waitFor(again::isSelected);
    }

    @Test
    public void theDeviceRebootsOnlyOnceConfirmed() throws Exception {
        DeviceMoreSettingActivity page = openChannel();
        row(page, R.id.viewstub_device_reboot).performClick();
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("setting_tip") != null);
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("setting_tip");
        // optInt gives 0 while the device has no reboots field, so this proves no reboot was sent
        // before the confirm.
        assertEquals(0, cloud.state.find("devices", "deviceId", CAMERA).optInt("reboots"));
        dialog.getView().findViewById(com.mm.android.mobilecommon.R.id.dialog_positive).performClick();
        waitFor(() -> cloud.state.find("devices", "deviceId", CAMERA).optInt("reboots") == 1);
        // String.valueOf turns a missing toast text into "null" rather than throwing, so the wait
        // simply keeps polling until the toast appears.
        waitFor(() -> "The device is restarting".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theSoundAndLightAlarmOfADeviceIsSwitchedAndReadBack() throws Exception {
        // Opened at device level for the gateway, where the sound and light alarm row is offered.
        DeviceMoreSettingActivity page = open("DHDEVICE_INFO", UnifiedApi.getDeviceCacheManager().getDevice(GATEWAY));
        View alarm = row(page, R.id.viewstub_sound_light_alarm).findViewById(R.id.setting_item_switch);
        // The gateway's settings object appears once the page has read it, so the tap below acts
        // on a loaded switch.
        waitFor(() -> cloud.state.find("devices", "deviceId", GATEWAY).has("settings"));
        alarm.performClick();
        waitFor(alarm::isSelected);
        // The server keeps this switch at settings.functions.sound-light.device.
        assertTrue(settings(GATEWAY).getJSONObject("functions").getJSONObject("sound-light").getBoolean("device"));
        View again = row(open("DHDEVICE_INFO", UnifiedApi.getDeviceCacheManager().getDevice(GATEWAY)), R.id.viewstub_sound_light_alarm)
                .findViewById(R.id.setting_item_switch);
        waitFor(again::isSelected);
    }
}
