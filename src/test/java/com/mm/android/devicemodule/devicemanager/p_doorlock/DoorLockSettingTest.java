/*
 * Tests a door lock's key list and key editor, its advanced settings page, and its snap key list
 * and creation page, all against the cloud stub. Setup turns the seeded camera into a lock by
 * setting its catalog and two keys of different types, then loads the device cache. The lock
 * JSONObject is kept so each test can see what the pages wrote. When a page starts another for a
 * result, the test builds the next activity from the captured intent and passes its result back
 * through onActivityResult by hand. Dialogs are found by scanning the support fragment manager.
 */
package com.mm.android.devicemodule.devicemanager.p_doorlock;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.CAMERA;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

/** A door lock's keys, advanced settings and snap keys, opened as the channel settings page's rows open them. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockSettingTest {
    private CloudServer cloud;
    /**
     * Live reference to the lock's stub record, used both to seed it and to read back what pages
     * saved.
     */
    private JSONObject lock;

    @Before
    public void loadTheLock() throws Exception {
        ClickUtils.release(null);
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        lock = cloud.state.find("devices", "deviceId", CAMERA);
        // There are two keys, and the list is expected to group them into two kinds. One is a
        // manager password key. The other is a card key valid 30 days, usable 08:00 to 18:00 on
        // one weekday.
        lock.put("catalog", "SmartLock").put("keys", new JSONArray()
                .put(new JSONObject().put("keyId", "k1").put("name", "Owner").put("type", "password").put("manager", true))
                .put(new JSONObject().put("keyId", "k2").put("name", "Guest").put("type", "card").put("effectTime", 30)
                        .put("beginTime", "08:00").put("endTime", "18:00").put("periods", new JSONArray().put("Monday"))));
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private static <A extends Activity> A open(Class<A> page, Intent intent) {
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /**
     * Intent with the lock's device id and channel 0, as the settings and snap key pages are
     * opened.
     */
    private static Intent lockIntent(Class<?> page) {
        return new Intent(RuntimeEnvironment.getApplication(), page).putExtra("device_id", CAMERA).putExtra("channel_id", "0");
    }

    /**
     * Returns the first DialogFragment attached to the page, or null while none is showing. Tests
     * poll it with waitFor until a dialog appears.
     */
    private static DialogFragment dialog(FragmentActivity page) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Builds the child row directly from the adapter instead of the on-screen list, so it works
     * without a layout pass.
     */
    private static String child(ExpandableListView list, int group, int child) {
        return ((TextView) list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.tv_child_title)).getText().toString();
    }

    /**
     * Clicks group 1, child 0 (the card key) and opens the editor from the captured intent. It
     * then waits until the editor has loaded the name Guest, so callers must keep that name in the
     * stub.
     */
    private KeyEditActivity<?> edit(KeyListActivity<?> list) throws Exception {
        list.onChildClick(list.listView, null, 1, 0, 0);
        KeyEditActivity<?> edit = open(KeyEditActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
        waitFor(() -> "Guest".equals(edit.nameEdit.getText().toString()));
        return edit;
    }

    @Test
    public void keysAreListedByKindRenamedAndDeleted() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeyListActivity.class)
                .putExtra("DHCHANNEL_INFO", UnifiedApi.getDeviceCacheManager().getChannel(CAMERA, "0"));
        KeyListActivity<?> list = open(KeyListActivity.class, intent);
        // Two groups, because the seeded keys have two different types.
        waitFor(() -> list.adapter.getGroupCount() == 2);
        assertEquals("Owner", child(list.listView, 0, 0));
        // The manager key in group 0 cannot be opened for editing.
        assertFalse(list.adapter.isChildSelectable(0, 0));

        KeyEditActivity<?> edit = edit(list);
        // The 30-day validity shows as 30day(s), and the usage window as begin-end.
        assertEquals("30day(s)", edit.validTimeText.getText().toString());
        assertEquals("08:00-18:00", edit.usePeriodText.getText().toString());
        // Turns on the hijack alarm, which the stub stores as hijackAlarm on the key.
        edit.alarmSwitchButton.performClick();
        edit.nameEdit.setText("Nanny");
        edit.phoneEdit.setText("5550100");
        edit.titleBar.findViewById(com.mm.android.mobilecommon.R.id.title_right_text).performClick();
        waitFor(edit::isFinishing);
        JSONObject key = lock.getJSONArray("keys").getJSONObject(1);
        assertEquals("Nanny", key.getString("name"));
        assertEquals(true, key.getBoolean("hijackAlarm"));
        assertEquals("5550100", key.getString("phone"));
        // Passes the editor's result back with request code 211, after which the list shows the
        // new name.
        list.onActivityResult(211, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Nanny", child(list.listView, 1, 0));

        // Restores the name Guest in the stub, because edit() waits for that exact name before
        // returning.
        lock.getJSONArray("keys").getJSONObject(1).put("name", "Guest");
        KeyEditActivity<?> again = edit(list);
        // Delete asks for confirmation first; pressing the dialog's positive button carries it
        // out.
        again.findViewById(R.id.key_edit_delete_btn).performClick();
        waitFor(() -> dialog(again) != null);
        dialog(again).getView().findViewById(com.mm.android.mobilecommon.R.id.dialog_positive).performClick();
        waitFor(again::isFinishing);
        assertEquals(1, lock.getJSONArray("keys").length());
        list.onActivityResult(211, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        // With the card key gone, only one group remains.
        assertEquals(1, list.adapter.getGroupCount());
    }

    @Test
    public void advancedSettingsAreChangedAndReadBack() throws Exception {
        LockAdvancedSettingActivity<?> page = open(LockAdvancedSettingActivity.class, lockIntent(LockAdvancedSettingActivity.class));
        CommonItem talk = page.findViewById(R.id.talk_volume_switch);
        View wide = page.findViewById(R.id.wide_dynamic_switch).findViewById(com.mm.android.mobilecommon.R.id.common_item_switch);
        // Waits for the volume label built from the stub's value 3, and for the switch to appear,
        // before reading the switch state.
        waitFor(() -> "Volume 3".equals(talk.getName()) && wide.getVisibility() == View.VISIBLE);
        assertFalse(wide.isSelected());
        wide.performClick();
        waitFor(wide::isSelected);

        talk.performClick();
        waitFor(() -> dialog(page) != null);
        // The roll dialog's root is a ViewGroup whose second child is the number picker. Setting 5
        // and confirming should relabel the row.
        View roll = dialog(page).getView();
        ((NumberPicker) ((android.view.ViewGroup) roll).getChildAt(1)).setValue(5);
        roll.findViewById(com.mm.android.mobilecommon.R.id.roll_select_confirm).performClick();
        waitFor(() -> "Volume 5".equals(talk.getName()));

        // A new page instance must read both the volume and the wide dynamic switch back from the
        // stub.
        LockAdvancedSettingActivity<?> again = open(LockAdvancedSettingActivity.class, lockIntent(LockAdvancedSettingActivity.class));
        View wideAgain = again.findViewById(R.id.wide_dynamic_switch).findViewById(com.mm.android.mobilecommon.R.id.common_item_switch);
        waitFor(() -> "Volume 5".equals(((CommonItem) again.findViewById(R.id.talk_volume_switch)).getName()) && wideAgain.isSelected());
    }

    @Test
    public void aSnapKeyIsCreatedAndShownAndAnOfflineLockOffersARetry() throws Exception {
        // While offline, the snap key fetch fails and the retry view appears. Going back online
        // and pressing retry shows the empty-list view along with the content.
        lock.put("status", "offline");
        SnapKeyListActivity page = open(SnapKeyListActivity.class, lockIntent(SnapKeyListActivity.class));
        waitFor(() -> page.findViewById(R.id.retry_rl).getVisibility() == View.VISIBLE);
        lock.put("status", "online");
        page.findViewById(R.id.retry_get_snap_key).performClick();
        waitFor(() -> page.findViewById(R.id.snap_key_null).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);

        page.findViewById(R.id.generate_snapkey_btn).performClick();
        // The create button starts the setting page for a result; it is built here from the
        // captured intent.
        Intent next = shadowOf(page).getNextStartedActivityForResult().intent;
        SnapKeySettingActivity setting = open(SnapKeySettingActivity.class, next);
        ((TextView) setting.findViewById(R.id.snap_key_name_edit)).setText("Courier");
        setting.findViewById(R.id.snap_key_create_btn).performClick();
        waitFor(setting::isFinishing);
        // The key number the stub generated for the new snap key.
        String number = lock.getJSONArray("snapKeys").getJSONObject(0).getString("snapKey");
        // Passes the setting page's result back with request code 1, after which the list reloads.
        page.onActivityResult(1, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        ListView keys = page.findViewById(R.id.snap_key_list);
        // Captures the current first item, so the wait below only passes once the adapter holds a
        // different object, meaning the list was reloaded.
        Object returned = keys.getAdapter().getItem(0);
        waitFor(() -> keys.getAdapter().getCount() == 1 && keys.getAdapter().getItem(0) != returned);
        assertEquals(View.GONE, page.findViewById(R.id.snap_key_null).getVisibility());
        // Builds row 0's view from the adapter to read the name and number it shows.
        View row = keys.getAdapter().getView(0, null, keys);
        assertEquals("Courier", ((TextView) row.findViewById(R.id.snap_key_name)).getText().toString());
        assertEquals(number, ((TextView) row.findViewById(R.id.snap_key_number)).getText().toString());
    }
}
