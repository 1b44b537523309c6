/*
 * Checks the camera's time format, time zone and summer time pages end to end against a local
 * CloudServer. Each test opens the channel's settings page through openChannel, taps a row, builds
 * the activity that the tap started, and compares what the page shows with the settings object
 * that the server keeps for the camera. Results passed between pages started for a result are
 * handed back by hand through receiveResult. Each saved value is also read back by opening a fresh
 * settings page, so the tests check storage and not only display.
 */
package com.mm.android.devicemodule.devicemanager.p_timezone;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.CAMERA;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static com.mm.android.devicemodule.devicemanager.p_moresetting.MoreSettingsPageTest.openChannel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.p_setting.p_subpage.TimeFormatActivity;
import com.mm.android.mobilecommon.utils.CityHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class TimeSettingsTest {
    private CloudServer cloud;

    @Before
    public void loadTheDevices() throws Exception {
        cloud = CloudServer.start();
        // RestApi must point at this server before loadDevices, so the devices and their settings
        // come from this test's server.
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Taps a row (or item) of caller and builds the page it opened. */
    private static <A extends Activity> A follow(Activity caller, int view, Class<A> page) {
        caller.findViewById(view).performClick();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private JSONObject settings() throws Exception {
        // Reads the camera's settings from the server state on each call, so the waits that poll
        // it see later changes.
        return cloud.state.find("devices", "deviceId", CAMERA).getJSONObject("settings");
    }

    @Test
    public void theDateFormatIsReadPickedAndReadBack() throws Exception {
        TimeFormatActivity page = follow(openChannel(), R.id.viewstub_time_format, TimeFormatActivity.class);
        TextView value = page.findViewById(R.id.common_item_name);
        // The format arrives asynchronously, so the test polls until the value row shows
        // yyyy-MM-dd.
        waitFor(() -> "yyyy-MM-dd".contentEquals(value.getText()));

        page.findViewById(R.id.single_config_item).performClick();
        // The picker dialog is added under the tag BaseSingleConfigActivity; waiting for it avoids
        // reading a fragment that has not been committed yet.
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("BaseSingleConfigActivity") != null);
        DialogFragment picker = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("BaseSingleConfigActivity");
        ((NumberPicker) picker.getView().findViewById(com.mm.android.mobilecommon.R.id.wheel_vertical_view)).setValue(2);
        // Wheel index 2 is expected to be dd-MM-yyyy; confirming sends it, and the test waits
        // first for the cloud copy and then for the row to show it.
        picker.getView().findViewById(com.mm.android.mobilecommon.R.id.confirm_btn).performClick();
        waitFor(() -> "dd-MM-yyyy".equals(settings().optString("timeFormat")));
        waitFor(() -> "dd-MM-yyyy".contentEquals(value.getText()));

        // A new settings page loads the format again from the cloud, which shows that the change
        // was stored.
        TextView again = follow(openChannel(), R.id.viewstub_time_format, TimeFormatActivity.class).findViewById(R.id.common_item_name);
        waitFor(() -> "dd-MM-yyyy".contentEquals(again.getText()));
    }

    @Test
    public void theTimeZoneAndSummerTimeAreSavedUnlessSummerTimeIsTooShort() throws Exception {
        TimeZoneConfigActivity<?> page = follow(openChannel(), R.id.viewstub_time_zone, TimeZoneConfigActivity.class);
        // With no zone saved yet, the row is expected to show Please choose once it has loaded.
        waitFor(() -> "Please choose".contentEquals(((TextView) page.findViewById(R.id.time_zone_item).findViewById(R.id.common_item_name)).getText()));

        TimeZoneSelectActivity select = follow(page, R.id.time_zone_item, TimeZoneSelectActivity.class);
        ListView cities = select.findViewById(R.id.data_list_lv);
        CityHelper.City berlin = null;
        // Scans every city and keeps the last one named Berlin; if none exists, berlin stays null
        // and the click below throws.
        for (CityHelper.City city : CityHelper.getHelper().getCityList(select)) {
            berlin = "Berlin".equals(city.getName()) ? city : berlin;
        }
        // The city id is passed as both position and row id, so the list is expected to hold each
        // city at the index equal to its id.
        cities.performItemClick(null, berlin.getId(), berlin.getId());
        // Robolectric does not pass results between separately built activities, so the select
        // page's result intent is handed to the config page together with the request the config
        // page started.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        // Turning the summer time switch on comes before the tap on summer_time_layout that opens
        // the summer time page.
        page.findViewById(R.id.summer_time_item).findViewById(R.id.common_item_switch).performClick();
        SummerTimeActivity summer = follow(page, R.id.summer_time_layout, SummerTimeActivity.class);
        ((EditText) summer.findViewById(R.id.summer_time_from_input)).setText("03-29 02:00");
        ((EditText) summer.findViewById(R.id.summer_time_to_input)).setText("03-29 02:30");
        // The from and to times are only 30 minutes apart on the same day, which the save below
        // must reject.
        summer.findViewById(R.id.title_right_image).performClick();
        // Hands the summer time result back to the config page the same way as the city result.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(summer).getResultIntent());
        page.findViewById(R.id.title_right_image).performClick();
        // Saving a 30 minute summer time shows this toast, and no timeZone is written to the
        // cloud.
        assertEquals("Summer time must last more than an hour", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(settings().has("timeZone"));

        ((TextView) page.findViewById(R.id.summer_time_to)).setText("10-25 03:00");
        page.findViewById(R.id.title_right_image).performClick();
        waitFor(page::isFinishing);
        JSONObject zone = settings().getJSONObject("timeZone");
        assertEquals(String.valueOf(berlin.getId()), zone.getString("areaIndex"));
        // The cloud stores the end time with seconds added, so 10-25 03:00 becomes 10-25 03:00:00.
        assertEquals("10-25 03:00:00", zone.getString("dayEndTime"));

        TimeZoneConfigActivity<?> again = follow(openChannel(), R.id.viewstub_time_zone, TimeZoneConfigActivity.class);
        TextView shown = again.findViewById(R.id.time_zone_item).findViewById(R.id.common_item_name);
        // The zone row text is expected to end with the city name once the fresh page has loaded.
        waitFor(() -> shown.getText().toString().endsWith("Berlin"));
        // The end time reads back without the seconds that the cloud stored.
        assertEquals("10-25 03:00", ((TextView) again.findViewById(R.id.summer_time_to)).getText().toString());
    }
}
