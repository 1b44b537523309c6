/*
 * Exercises the group pages against a local cloud server holding the account's devices: listing,
 * creating, renaming, changing members and channels, reordering, and deleting groups. Child pages
 * are opened by taking the intent the parent started and building that activity by hand, and the
 * name page's result is handed back to its opener with receiveResult. Each save is checked in the
 * cloud's stored state once waitFor() sees the change. row() and confirm() are public so that the
 * device list test can use them as well.
 */
package com.mm.android.devicehomemodule.p_group;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicehomemodule.R;

import org.json.JSONArray;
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
public class GroupPagesTest {
    private CloudServer cloud;

    @Before
    public void loadTheDevices() throws Exception {
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        // Runs the device info test's loadDevices before any group page opens.
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * The stored group with that name, or null when none exists.
     */
    private JSONObject cloudGroup(String name) {
        return cloud.state.find("groups", "groupName", name);
    }

    private GroupListActivity<?> groupList() throws Exception {
        GroupListActivity<?> list = Robolectric.buildActivity(GroupListActivity.class).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.group_list_rv);
        // Three rows mark the list as loaded from the cloud.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        return list;
    }

    /** The row of a list whose text views show text, laid out first. */
    public static View row(RecyclerView list, String text) {
        // A RecyclerView has no child views until it is measured and laid out; a 480 by 4000 pixel
        // box lays out only the rows that fit that height, and only those are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Depth-first search: a TextView, or any subclass of it, matches on exact text, and other
     * views are searched child by child.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Names the group on the name page opened from the group page, and hands the name back. */
    private void rename(GroupManagerActivity<?> manager, String name) {
        manager.findViewById(R.id.group_manager_name_rl).performClick();
        // The name page is started for a result; its intent is taken from the shadow, and the page
        // is built from it.
        Intent nameIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
        GroupModifyNameActivity<?> namePage = Robolectric.buildActivity(GroupModifyNameActivity.class, nameIntent).setup().get();
        ((EditText) namePage.findViewById(R.id.group_modify_name_tv)).setText(name);
        // The title's left image saves the name and finishes the page, which the next assertion
        // requires.
        namePage.findViewById(com.mm.android.mobilecommon.R.id.title_left_image).performClick();
        assertTrue(namePage.isFinishing());
        // Robolectric does not deliver results between hand-built activities, so the name page's
        // result intent is passed back to the group page as RESULT_OK.
        shadowOf(manager).receiveResult(nameIntent, Activity.RESULT_OK, shadowOf(namePage).getResultIntent());
    }

    @Test
    public void aNewGroupIsNamedGivenADeviceAndSavedToTheCloud() throws Exception {
        GroupListActivity<?> list = groupList();
        // The add button opens an empty group page for a result.
        list.findViewById(R.id.group_add_tv).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        GroupManagerActivity<?> manager = Robolectric.buildActivity(GroupManagerActivity.class, intent).setup().visible().get();
        rename(manager, "Porch");
        assertEquals("Porch", ((TextView) manager.findViewById(R.id.group_manager_name)).getText().toString());

        // Clicks the device's op control in the available list, making it the group's one member.
        row(manager.findViewById(R.id.group_manager_rv), "Front Door").findViewById(R.id.group_device_op).performClick();
        // Saves the group; the page must finish once the group exists in the cloud.
        manager.findViewById(com.mm.android.mobilecommon.R.id.title_right_image).performClick();
        waitFor(() -> cloudGroup("Porch") != null && manager.isFinishing());
        JSONArray members = cloudGroup("Porch").getJSONArray("devices");
        assertEquals(1, members.length());
        assertEquals("4K0A1B2PAZ00001", members.getJSONObject(0).getString("deviceId"));
        // The member is stored with channel list "0".
        assertEquals("0", members.getJSONObject(0).getString("channelIds"));
    }

    @Test
    public void aGroupIsRenamedAndItsChannelsChangedButAnEmptyNameIsRefused() throws Exception {
        GroupListActivity<?> list = groupList();
        row(list.findViewById(R.id.group_list_rv), "Warehouse").performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        GroupManagerActivity<?> manager = Robolectric.buildActivity(GroupManagerActivity.class, intent).setup().visible().get();
        assertEquals("Warehouse", ((TextView) manager.findViewById(R.id.group_manager_name)).getText().toString());

        // The name page is opened directly here to check a name made only of spaces.
        manager.findViewById(R.id.group_manager_name_rl).performClick();
        GroupModifyNameActivity<?> namePage = Robolectric.buildActivity(GroupModifyNameActivity.class,
                shadowOf(manager).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) namePage.findViewById(R.id.group_modify_name_tv)).setText("  ");
        namePage.findViewById(com.mm.android.mobilecommon.R.id.title_left_image).performClick();
        // A name of spaces is refused with a toast, and the page stays open.
        assertEquals("Enter a group name", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(namePage.isFinishing());

        rename(manager, "Depot");
        RecyclerView members = manager.findViewById(R.id.group_manager_select_rv);
        // Clicks Gate's channel control in the selected list, then Loading Bay's in the available
        // list.
        row(members, "Gate").findViewById(R.id.group_channel_op).performClick();
        row(manager.findViewById(R.id.group_manager_rv), "Loading Bay").findViewById(R.id.group_channel_op).performClick();
        manager.findViewById(com.mm.android.mobilecommon.R.id.title_right_image).performClick();
        waitFor(() -> cloudGroup("Depot") != null && manager.isFinishing());
        // The saved group's first entry must be the expected device with channel list "1".
        JSONObject depot = cloudGroup("Depot").getJSONArray("devices").getJSONObject(0);
        assertEquals("5J0C3D4PAZ00002", depot.getString("deviceId"));
        assertEquals("1", depot.getString("channelIds"));
    }

    @Test
    public void groupsAreReorderedAndTheTickedOnesDeleted() throws Exception {
        GroupListActivity<?> list = groupList();
        // The title's right image opens the edit page with a plain start, not for a result.
        list.findViewById(com.mm.android.mobilecommon.R.id.title_right_image).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        GroupEditedActivity<?> edit = Robolectric.buildActivity(GroupEditedActivity.class, intent).setup().visible().get();
        // Moves the first row to position 1 through the page's drop handler, as a drag would.
        edit.drop(0, 1);
        com.mobeta.android.dslv.DragSortListView rows = edit.findViewById(R.id.device_list);
        // Delete stays disabled until a row is ticked.
        assertFalse(edit.findViewById(R.id.group_delete_tv).isEnabled());
        // Row 1 is built through the adapter rather than found on screen; after the move it must
        // be Warehouse, the group that the wait below expects to be gone.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.group_check_iv).performClick();
        assertTrue(edit.findViewById(R.id.group_delete_tv).isEnabled());
        edit.findViewById(R.id.group_delete_tv).performClick();
        confirm(edit);
        waitFor(() -> cloudGroup("Warehouse") == null && rows.getAdapter().getCount() == 1);
        // Saving finishes the page, and Entrance, the one group left, must then have order 0.
        edit.findViewById(com.mm.android.mobilecommon.R.id.title_right_image).performClick();
        waitFor(edit::isFinishing);
        assertEquals(0, cloudGroup("Entrance").getInt("order"));
    }

    /** Presses the confirm button of the alert the page shows. */
    public static void confirm(FragmentActivity page) {
        // Commits any dialog fragment still pending, so it can be found by its tag, which is the
        // alert class's name.
        page.getSupportFragmentManager().executePendingTransactions();
        androidx.fragment.app.Fragment dialog = page.getSupportFragmentManager()
                .findFragmentByTag(com.mm.android.mobilecommon.dialog.LCAlertDialog.class.getName());
        // A page with no such dialog fails here with a null pointer.
        dialog.getView().findViewById(com.mm.android.mobilecommon.R.id.tv_right_btn).performClick();
    }
}
