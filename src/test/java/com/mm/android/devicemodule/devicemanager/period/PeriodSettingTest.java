/*
 * Exercises the camera's local recording schedule against a local CloudServer. The list page loads
 * a seven day plan, and its right title button opens the setting page, where the every day mode
 * edits one period through a time picker dialog. Saving writes the plan into the camera's settings
 * under config, channel 0, localRecordPlan, and the test feeds the result back to the list through
 * onActivityResult. A fresh list page then reads the saved plan back from the cloud.
 */
package com.mm.android.devicemodule.devicemanager.period;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.CAMERA;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.p_localstorage.LocalStoragePeriodListActivity;
import com.mm.android.devicemodule.devicemanager.p_localstorage.LocalStoragePeriodSettingActivity;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.mobilecommon.widget.CommonTitle;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class PeriodSettingTest {
    private CloudServer cloud;

    @Before
    public void loadTheDevices() throws Exception {
        cloud = CloudServer.start();
        // RestApi is pointed at this server before loadDevices, so the camera and its plan come
        // from this test's server.
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Opens the recording schedule as the local storage page does (LocalStoragePeriodListActivity.start). */
    private LocalStoragePeriodListActivity<?> openList() throws Exception {
        // Builds the list page with the camera, channel 0 and the IS_DISABLE_PERIOD_SETTING flag
        // set to false, the extras this test needs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalStoragePeriodListActivity.class)
                .putExtra("device_id", CAMERA).putExtra("channel_id", "0").putExtra("IS_DISABLE_PERIOD_SETTING", false);
        LocalStoragePeriodListActivity<?> list = Robolectric.buildActivity(LocalStoragePeriodListActivity.class, intent).setup().get();
        // The test treats an enabled right title button as the sign that the plan has loaded, and
        // only then reads the rows.
        waitFor(() -> ((CommonTitle) list.findViewById(R.id.period_list_title)).isTitleEnabled(CommonTitle.ID_RIGHT));
        return list;
    }

    /**
     * Sets the begin and end hour pickers and confirms. Idling the main looper runs the work that
     * the confirm posted before the caller asserts on toasts or rows.
     */
    private static void pick(DialogFragment dialog, int beginHour, int endHour) {
        ((NumberPicker) dialog.getView().findViewById(R.id.begin_hour)).setValue(beginHour);
        ((NumberPicker) dialog.getView().findViewById(R.id.end_hour)).setValue(endHour);
        dialog.getView().findViewById(R.id.time_select_confirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theEveryDayScheduleIsEditedSavedToTheDeviceAndReadBack() throws Exception {
        LocalStoragePeriodListActivity<?> list = openList();
        // One row for each day of the week, 7 in all.
        assertEquals(7, ((ListView) list.findViewById(R.id.period_list)).getCount());
        list.findViewById(com.mm.android.mobilecommon.R.id.title_right_image).performClick();
        // The setting page is started for a result, which the test later passes to the list's
        // onActivityResult itself.
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(LocalStoragePeriodSettingActivity.class.getName(), next.getComponent().getClassName());

        LocalStoragePeriodSettingActivity<?> setting = Robolectric.buildActivity(LocalStoragePeriodSettingActivity.class, next).setup().get();
        // The common mode button is expected to be checked on open, so the every day list below is
        // the one being edited.
        assertTrue(((android.widget.RadioButton) setting.findViewById(R.id.common_btn)).isChecked());
        Fragment common = setting.commonFragment;
        ListView periods = common.getView().findViewById(R.id.everyday_period_list);
        // Every day mode starts with a single period.
        assertEquals(1, periods.getCount());
        periods.performItemClick(periods, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The picker is a child fragment of the common fragment, tagged PeriodSelectDialog, and it
        // is added only after the looper has idled.
        DialogFragment dialog = (DialogFragment) common.getChildFragmentManager().findFragmentByTag("PeriodSelectDialog");
        // An end at hour 8 and a start at hour 18 put the end before the start, so this toast is
        // expected and the dialog stays open for the next pick.
        pick(dialog, 18, 8);
        assertEquals("The end is before the start", ShadowToast.getTextOfLatestToast());
        pick(dialog, 8, 18);
        // Picking hours 8 and 18 is expected to give 08:00-18:59, with the end running to minute
        // 59 of hour 18; only the first five characters, HH:mm, are compared.
        assertEquals("08:00-18:59", ((TimeSlice) periods.getAdapter().getItem(0)).getBeginTime().substring(0, 5) + "-" + ((TimeSlice) periods.getAdapter().getItem(0)).getEndTime().substring(0, 5));

        setting.findViewById(R.id.period_setting_save).performClick();
        waitFor(setting::isFinishing);
        // The saved plan is read from the camera's settings under config, then channel 0, then
        // localRecordPlan.
        JSONArray plan = cloud.state.find("devices", "deviceId", CAMERA).getJSONObject("settings").getJSONObject("config").getJSONObject("0").getJSONArray("localRecordPlan");
        // The one every day period is saved as 7 entries, one per day; the last one must start at
        // 08:00:00.
        assertEquals(7, plan.length());
        assertEquals("08:00:00", plan.getJSONObject(6).getString("beginTime"));
        // Passes the setting page's result to the list by hand with request code 204; the list's
        // first day is then expected to show the saved end 18:59:00 without reloading.
        list.onActivityResult(204, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        assertEquals("18:59:00", ((List<TimeSlice>) ((ListView) list.findViewById(R.id.period_list)).getAdapter().getItem(0)).get(0).getEndTime());

        // A new list reads the plan back from the cloud, and the period of row 3 is expected to
        // start at the saved time as well.
        List<TimeSlice> again = (List<TimeSlice>) ((ListView) openList().findViewById(R.id.period_list)).getAdapter().getItem(3);
        assertEquals("08:00:00", again.get(0).getBeginTime());
    }
}
