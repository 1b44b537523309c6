/*
 * Tests the night vision page of channel "0": fill light level, night mode and the infrared light
 * switch. Setup adds the LEDS, NVM and InfraredLight abilities to the camera before loading
 * devices, which makes the page show all three rows. The level and mode pages are started for
 * result; the test builds them from the recorded intents, saves there, and for the level page
 * hands the result back by calling onActivityResult itself, since Robolectric does not deliver it.
 * config() reads what the server stored, and a fresh page checks that every value is read back.
 */
package com.mm.android.devicemodule.devicemanager.p_nightvision;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.CAMERA;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.widget.CommonItem;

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
public class NightVisionSettingTest {
    private CloudServer cloud;

    @Before
    public void loadTheDevices() throws Exception {
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        JSONObject camera = cloud.state.find("devices", "deviceId", CAMERA);
        camera.put("ability", camera.getString("ability") + ",LEDS,NVM,InfraredLight");
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private JSONObject config() throws Exception {
        // Channel "0" config under settings.config in the camera's JSON; throws when the device
        // has no settings yet.
        return cloud.state.find("devices", "deviceId", CAMERA).getJSONObject("settings").getJSONObject("config").getJSONObject("0");
    }

    /** Opens the page as the channel settings page's night vision row does. */
    private NightVisionSettingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NightVisionSettingActivity.class)
                .putExtra("device_id", CAMERA).putExtra("channel_id", "0");
        return Robolectric.buildActivity(NightVisionSettingActivity.class, intent).setup().get();
    }

    @Test
    public void fillLightNightModeAndInfraredAreReadChangedAndReadBack() throws Exception {
        NightVisionSettingActivity page = open();
        CommonItem fill = page.findViewById(R.id.fill_light_item);
        CommonItem mode = page.findViewById(R.id.night_light_item);
        // The seed values are level "3" and mode "Intelligent"; both names showing marks the end
        // of the load.
        waitFor(() -> "3".equals(fill.getName()) && "Intelligent".equals(mode.getName()));
        // After loading, each row shows its value and hides its loading spinner.
        for (CommonItem item : new CommonItem[]{fill, mode}) {
            assertEquals(View.VISIBLE, item.findViewById(R.id.common_item_name).getVisibility());
            assertEquals(View.GONE, item.findViewById(R.id.common_item_loading).getVisibility());
        }
        View infraredRow = page.findViewById(R.id.infrared_light_item);
        // The infrared row must end inside its parent's height, meaning it is laid out on screen
        // and not pushed past the bottom.
        assertTrue(infraredRow.getBottom() <= ((View) infraredRow.getParent()).getHeight());

        fill.performClick();
        // The row starts the level page for result, so the recorded intent is taken from the
        // for-result list.
        Intent next = shadowOf(page).getNextStartedActivityForResult().intent;
        FillLightActivity<?> levels = Robolectric.buildActivity(FillLightActivity.class, next).setup().get();
        // The page preselects the current level, 3, before the user picks another.
        waitFor(() -> levels.findViewById(R.id.device_manager_sensitivity_3).isSelected());
        levels.findViewById(R.id.device_manager_sensitivity_5).performClick();
        // The title bar's right button saves the level and closes the page.
        levels.findViewById(com.mm.android.mobilecommon.R.id.title_right_image).performClick();
        waitFor(levels::isFinishing);
        assertEquals(5, config().getInt("fillLightLevel"));
        // Passes the level page's result intent to the parent with request code 202, after which
        // the row shows the new level "5".
        page.onActivityResult(202, Activity.RESULT_OK, shadowOf(levels).getResultIntent());
        assertEquals("5", fill.getName());

        mode.performClick();
        next = shadowOf(page).getNextStartedActivityForResult().intent;
        NightModeChangeActivity<?> modes = Robolectric.buildActivity(NightModeChangeActivity.class, next).setup().get();
        waitFor(() -> modes.findViewById(R.id.mode_auto_btn).isSelected());
        // The stint mode button is hidden for this camera.
        assertEquals(View.GONE, modes.findViewById(R.id.mode_stint_btn).getVisibility());
        modes.findViewById(R.id.mode_off_btn).performClick();
        modes.findViewById(com.mm.android.mobilecommon.R.id.title_right_image).performClick();
        waitFor(modes::isFinishing);
        // No result is handed back for the mode page, so only the server is checked here; the
        // fresh page below shows "Off" read from the server.
        assertEquals("Off", config().getString("nightMode"));

        View infrared = page.findViewById(R.id.infrared_light_item).findViewById(R.id.setting_item_switch);
        // The infrared switch is shown only after its state has loaded.
        waitFor(() -> infrared.getVisibility() == View.VISIBLE);
        infrared.performClick();
        waitFor(infrared::isSelected);

        NightVisionSettingActivity again = open();
        waitFor(() -> "5".equals(((CommonItem) again.findViewById(R.id.fill_light_item)).getName())
                && "Off".equals(((CommonItem) again.findViewById(R.id.night_light_item)).getName()));
        waitFor(again.findViewById(R.id.infrared_light_item).findViewById(R.id.setting_item_switch)::isSelected);
    }

    @Test
    public void anOfflineDeviceShowsTheLoadFailureAndARetry() throws Exception {
        // An offline camera makes the load fail, and the fill light row shows "Loading failed".
        cloud.state.find("devices", "deviceId", CAMERA).put("status", "offline");
        NightVisionSettingActivity page = open();
        CommonItem fill = page.findViewById(R.id.fill_light_item);
        waitFor(() -> "Loading failed".equals(fill.getName()));
        cloud.state.find("devices", "deviceId", CAMERA).put("status", "online");
        // With the camera back online, a tap on the failed row reloads the values instead of
        // opening the level page, as the empty for-result record below confirms.
        fill.performClick();
        waitFor(() -> "3".equals(fill.getName()));
        assertTrue(shadowOf(page).getNextStartedActivityForResult() == null);
    }
}
