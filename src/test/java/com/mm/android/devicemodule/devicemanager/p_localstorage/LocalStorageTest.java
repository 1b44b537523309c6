/*
 * Drives the local storage page under Robolectric against a CloudServer started for each test,
 * whose JSON device state the tests both seed and read back. Setup gives the camera the
 * LocalStorageEnable and LocalRecord abilities and a 32 GB card with 8 GB used, and does so before
 * loadDevices so the cached device carries them. open builds the page with or without a channel
 * id, which decides whether it shows the recording plan or the card. The page fills in from server
 * answers, so each check polls with waitFor instead of asserting straight away.
 */
package com.mm.android.devicemodule.devicemanager.p_localstorage;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.CAMERA;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.dialog.CommonDialog;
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
public class LocalStorageTest {
    /**
     * Binary gigabyte of 1024 * 1024 * 1024 = 1,073,741,824 bytes; the card's total and used
     * figures are multiples of it, in bytes.
     */
    private static final long GB = 1024L * 1024 * 1024;
    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudServer.start();
        // Points the REST client at this test's server; it has to run before loadDevices so the
        // device list is read from that server.
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        JSONObject camera = cloud.state.find("devices", "deviceId", CAMERA);
        // The ability field is one comma separated string, so the added names start with a comma
        // to keep the existing abilities intact.
        camera.put("ability", camera.getString("ability") + ",LocalStorageEnable,LocalRecord")
                .put("sdcardStatus", "normal").put("sdcard", new JSONObject().put("total", 32 * GB).put("used", 8 * GB));
        // Runs after the state edits so the cached camera already has the new abilities and card
        // status when the page opens.
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** The page as the settings open it: with a channel the recording plan, without one the card. */
    private FragmentActivity open(String channelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalStorageActivity.class).putExtra("device_id", CAMERA);
        if (channelId != null) {
            intent.putExtra("channel_id", channelId);
        }
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(LocalStorageActivity.class, intent).setup().get();
    }

    private static String capacityText(FragmentActivity page, int viewId) {
        // The capacity text is the third child of the row; a change to the row's layout breaks
        // this cast or reads the wrong view.
        return ((TextView) ((ViewGroup) page.findViewById(viewId)).getChildAt(2)).getText().toString();
    }

    @Test
    public void theCardShowsItsCapacityAndIsFormattedAfterTheConfirm() throws Exception {
        FragmentActivity page = open(null);
        // 8 GB used is 8,589,934,592 bytes, which the page is expected to show as "8.59 GB", so
        // the figure is divided by 1000^3 rather than 1024^3.
        waitFor(() -> capacityText(page, R.id.storage_status_view).contains("8.59 GB"));
        page.findViewById(R.id.storage_status_view).performClick();
        // The format row exists only after the tap on the status row has opened the card detail.
        waitFor(() -> page.findViewById(R.id.format_storage_tv) != null);
        assertEquals("Initialize storage", ((TextView) page.findViewById(R.id.format_storage_tv)).getText().toString());

        page.findViewById(R.id.format_storage_tv).performClick();
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("LCAlertDialog") != null);
        // Used is still 8 GB while the dialog is showing, so nothing is formatted before the user
        // confirms.
        assertEquals(8 * GB, cloud.state.find("devices", "deviceId", CAMERA).getJSONObject("sdcard").getLong("used"));
        Fragment dialog = page.getSupportFragmentManager().findFragmentByTag("LCAlertDialog");
        ((CommonDialog) dialog).getDialog().findViewById(com.mm.android.mobilecommon.R.id.dialog_positive).performClick();
        // The server zeroes the used figure first; the page then reloads and shows "Used 0 B".
        waitFor(() -> cloud.state.find("devices", "deviceId", CAMERA).getJSONObject("sdcard").getLong("used") == 0);
        waitFor(() -> capacityText(page, R.id.format_storage_status_view).startsWith("Used 0 B"));
    }

    @Test
    public void aCardThatCannotBeReadShowsTheFailure() throws Exception {
        // An offline camera makes the card read fail, so the status row shows the failure text
        // instead of a capacity.
        cloud.state.find("devices", "deviceId", CAMERA).put("status", "offline");
        FragmentActivity page = open(null);
        // The first child of the status row holds the status text, unlike the capacity, which is
        // the third.
        TextView status = (TextView) ((ViewGroup) page.findViewById(R.id.storage_status_view)).getChildAt(0);
        waitFor(() -> page.getString(R.string.device_manager_get_failed).equals(status.getText().toString()));
    }

    @Test
    public void theRecordingSwitchIsReadSwitchedAndReadBack() throws Exception {
        // Passing channel "0" opens the recording plan view instead of the card view.
        FragmentActivity page = open("0");
        CommonItem record = page.findViewById(R.id.normal_video_storage_switch);
        CommonItem stream = page.findViewById(R.id.stream_type_config_item);
        // The stream name arriving marks the end of the load, so the switch and schedule checks
        // after it see loaded values, not defaults.
        waitFor(() -> "Main stream".equals(stream.getName()));
        assertFalse(record.isSwitchSelected());
        // The time schedule stays hidden while local recording is off and appears once it is on.
        assertEquals(View.GONE, page.findViewById(R.id.time_schedule_setup).getVisibility());

        record.findViewById(com.mm.android.mobilecommon.R.id.common_item_switch).performClick();
        waitFor(record::isSwitchSelected);
        assertEquals(View.VISIBLE, page.findViewById(R.id.time_schedule_setup).getVisibility());
        // The switch is stored on the server as abilityStatus.localRecord on the camera.
        assertTrue(cloud.state.find("devices", "deviceId", CAMERA).getJSONObject("abilityStatus").getBoolean("localRecord"));

        // A second, fresh page must read the saved state back from the server, which shows that
        // the change was persisted and not only drawn.
        FragmentActivity again = open("0");
        CommonItem recordAgain = again.findViewById(R.id.normal_video_storage_switch);
        waitFor(recordAgain::isSwitchSelected);
        // Turning on normal recording leaves the other storage switch off.
        assertFalse(((CommonItem) again.findViewById(R.id.video_storage_switch)).isSwitchSelected());
    }
}
