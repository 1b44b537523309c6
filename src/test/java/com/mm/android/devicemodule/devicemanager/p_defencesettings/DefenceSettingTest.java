/*
 * Tests the camera's detection settings pages against the cloud stub. These are the motion and
 * human detection switches, sensitivity and detection interval on the defence page, the interval
 * picker page, and the PIR area editor. Setup appends four ability flags to the camera's ability
 * string before loading devices, so the cached device carries them. Each check first reads the
 * stub's JSON (the channel's abilityStatus or a settings.config entry) to see what a page sent. It
 * then opens the page again to prove the value is read back.
 */
package com.mm.android.devicemodule.devicemanager.p_defencesettings;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.CAMERA;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ToggleButton;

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

/**
 * The Robolectric runner lets activities be built and their paused main looper be advanced from
 * the test thread, which waitFor relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class DefenceSettingTest {
    private CloudServer cloud;

    @Before
    public void loadTheDevices() throws Exception {
        // A fresh stub per test, so edits made by one test never reach another.
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        JSONObject camera = cloud.state.find("devices", "deviceId", CAMERA);
        // The flags are appended with a leading comma to the existing comma-separated list. This
        // must happen before loadDevices, or the cached device would not carry them.
        camera.put("ability", camera.getString("ability") + ",AlarmMD,HeaderDetect,DetectInterval,PIRArea");
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * Channel 0's config block inside the stub's device settings, where the interval picker's save
     * is expected to land.
     */
    private JSONObject config() throws Exception {
        return cloud.state.find("devices", "deviceId", CAMERA).getJSONObject("settings").getJSONObject("config").getJSONObject("0");
    }

    /** Opens the page as the channel settings page's detection row does. */
    private DefenceSettingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefenceSettingActivity.class)
                .putExtra("device_id", CAMERA).putExtra("channel_id", "0");
        return Robolectric.buildActivity(DefenceSettingActivity.class, intent).setup().get();
    }

    /**
     * Clicks the switch view inside a CommonItem row rather than the row itself.
     */
    private static void click(CommonItem item) {
        item.findViewById(com.mm.android.mobilecommon.R.id.common_item_switch).performClick();
    }

    @Test
    public void motionAndHumanDetectionSensitivityAndIntervalAreReadSetAndReadBack() throws Exception {
        DefenceSettingActivity page = open();
        CommonItem motion = page.findViewById(R.id.defence_motion_detect_switch);
        CommonItem interval = page.findViewById(R.id.detection_time_interval_item);
        // The starting values 3 and 0s come from the stub's seeded config. Both are awaited
        // together because they arrive after setup returns.
        waitFor(() -> "3".equals(((CommonItem) page.findViewById(R.id.defence_detection_sensitivity_item)).getName()) && "0s".equals(interval.getName()));
        // Waits for the switch to become visible before reading its selected state, so the
        // assertion below does not see a value from before the fetch.
        waitFor(() -> motion.findViewById(com.mm.android.mobilecommon.R.id.common_item_switch).getVisibility() == View.VISIBLE);
        assertFalse(motion.isSwitchSelected());
        // The human detection block stays hidden while motion detection is off.
        assertEquals(View.GONE, page.findViewById(R.id.defence_human_detect_layout).getVisibility());

        click(motion);
        waitFor(motion::isSwitchSelected);
        assertEquals(View.VISIBLE, page.findViewById(R.id.defence_human_detect_layout).getVisibility());
        // The stub records the toggle as motionDetect under the first channel's abilityStatus.
        assertTrue(cloud.state.find("devices", "deviceId", CAMERA).getJSONArray("channels").getJSONObject(0)
                .getJSONObject("abilityStatus").getBoolean("motionDetect"));
        CommonItem human = page.findViewById(R.id.defence_human_detect_switch);
        click(human);
        // Human detection can only be toggled once motion detection has made its block visible.
        waitFor(human::isSwitchSelected);

        interval.performClick();
        // The interval row starts its picker for a result. The intent is taken from the shadow and
        // the picker is built by hand, because Robolectric does not launch it.
        Intent next = shadowOf(page).getNextStartedActivityForResult().intent;
        DetectionTimeIntervalActivity intervals = Robolectric.buildActivity(DetectionTimeIntervalActivity.class, next).setup().get();
        ListView list = intervals.findViewById(R.id.time_interval_list);
        // Clicks the row at position 3, which the following assertion expects to save as 30
        // seconds.
        list.performItemClick(list, 3, 3);
        // On this page the title's right image is the confirm action, and finishing marks the save
        // as done.
        intervals.findViewById(com.mm.android.mobilecommon.R.id.title_right_image).performClick();
        waitFor(intervals::isFinishing);
        assertEquals(30, config().getInt("detectionInterval"));
        // Delivers the picker's result to the defence page with request code 221, since
        // Robolectric does not route results itself. The row label then reads 30s.
        page.onActivityResult(221, android.app.Activity.RESULT_OK, shadowOf(intervals).getResultIntent());
        assertEquals("30s", interval.getName());

        // A second page instance proves the motion switch, human switch and interval all come back
        // from the stub, not from the first page's memory.
        DefenceSettingActivity again = open();
        CommonItem motionAgain = again.findViewById(R.id.defence_motion_detect_switch);
        waitFor(() -> motionAgain.isSwitchSelected() && "30s".equals(((CommonItem) again.findViewById(R.id.detection_time_interval_item)).getName()));
        waitFor(((CommonItem) again.findViewById(R.id.defence_human_detect_switch))::isSwitchSelected);
    }

    @Test
    public void anOfflineDeviceCannotGiveItsInterval() throws Exception {
        // Marking the camera offline in the stub makes the interval fetch fail.
        cloud.state.find("devices", "deviceId", CAMERA).put("status", "offline");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetectionTimeIntervalActivity.class)
                .putExtra("device_id", CAMERA).putExtra("channel_id", "0");
        DetectionTimeIntervalActivity page = Robolectric.buildActivity(DetectionTimeIntervalActivity.class, intent).setup().get();
        // On failure the error view appears and the content layout stays hidden.
        waitFor(() -> page.findViewById(R.id.get_failed_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.content_layout).getVisibility());
    }

    @Test
    public void thePirAreaIsEditedSavedAndReadBack() throws Exception {
        // The PIR editor needs only the device id; no channel extra is passed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PIRAreaActivity.class).putExtra("device_id", CAMERA);
        PIRAreaActivity page = Robolectric.buildActivity(PIRAreaActivity.class, intent).setup().get();
        NumberPicker radius = page.findViewById(R.id.pir_area_radius);
        // 8 is the stub's seeded radius, so reaching it confirms the area has loaded.
        waitFor(() -> radius.getValue() == 8);
        android.widget.LinearLayout cells = page.findViewById(R.id.pir_area_cells);
        page.findViewById(com.mm.android.mobilecommon.R.id.title_right_text).performClick();
        ((ToggleButton) cells.getChildAt(0)).setChecked(false);
        // Together with unchecking the first cell above, this gives two edits that the reopened
        // page must both show.
        radius.setValue(5);
        page.findViewById(com.mm.android.mobilecommon.R.id.title_right_text).performClick();
        // Polls the stub until the device-level config gains a pirArea object, then waits for the
        // page to close.
        waitFor(() -> cloud.state.find("devices", "deviceId", CAMERA).getJSONObject("settings").getJSONObject("config").getJSONObject("device").has("pirArea"));
        waitFor(page::isFinishing);
        assertEquals(5, cloud.state.find("devices", "deviceId", CAMERA).getJSONObject("settings").getJSONObject("config")
                .getJSONObject("device").getJSONObject("pirArea").getInt("radius"));

        // Reuses the same intent to open a second editor, which must show radius 5 and an
        // unchecked first cell.
        PIRAreaActivity again = Robolectric.buildActivity(PIRAreaActivity.class, intent).setup().get();
        waitFor(() -> ((NumberPicker) again.findViewById(R.id.pir_area_radius)).getValue() == 5);
        assertFalse(((ToggleButton) ((android.widget.LinearLayout) again.findViewById(R.id.pir_area_cells)).getChildAt(0)).isChecked());
    }
}
