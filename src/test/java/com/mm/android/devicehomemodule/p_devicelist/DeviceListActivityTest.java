/*
 * Opens the home device list against a local cloud server and checks both of its tabs. On the
 * devices tab, the list fills from the cloud, and the add menu and the title button start the
 * right screens. On the groups tab, a long-pressed group is deleted once its dialog is confirmed.
 * Waiting, row lookup and dialog confirmation come from the helpers of the other page tests.
 */
package com.mm.android.devicehomemodule.p_devicelist;

import static com.mm.android.devicehomemodule.p_group.GroupPagesTest.confirm;
import static com.mm.android.devicehomemodule.p_group.GroupPagesTest.row;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicemodule.devicemainpage.p_dragsort.DeviceSortActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void theDevicesTabListsTheDevicesAndItsAddMenuOpensScanning() throws Exception {
        // Camera permission is granted before the page opens, so the scan entry runs with it in
        // place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().visible().get();
        ExpandableListView devices = ((com.lorreno.pulltorefreshlistview.PullToRefreshExpandableListView)
                list.findViewById(R.id.device_list_refresh_list)).getRefreshableView();
        // The list counts as loaded once the expandable adapter reports three groups.
        waitFor(() -> devices.getExpandableListAdapter() != null && devices.getExpandableListAdapter().getGroupCount() == 3);

        // The add icon sits inside the pager view, so it is looked up there.
        list.findViewById(R.id.device_list_pager).findViewById(R.id.device_list_add_iv).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The add menu is a popup window, reached through the shadow application rather than
        // through the activity's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.mm.android.mobilecommon.R.id.add_scan).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        // The started intent must carry the scan flag under the key the add flow reads.
        assertTrue(add.getBooleanExtra("device_add_is_sacn", false));

        list.findViewById(com.mm.android.mobilecommon.R.id.title_right_image).performClick();
        // The title's right image must open the sort screen.
        assertEquals(DeviceSortActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLongPressedGroupOfTheGroupsTabIsDeletedOnceConfirmed() throws Exception {
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().visible().get();
        // Tab 1 is the groups tab, whose rows live in group_list_rv.
        list.switchTab(1);
        RecyclerView groups = list.findViewById(R.id.group_list_rv);
        waitFor(() -> groups.getAdapter().getItemCount() == 2);
        row(groups, "Entrance").performLongClick();
        confirm(list);
        // Both the cloud record and the on-screen row must be gone.
        waitFor(() -> cloud.state.find("groups", "groupName", "Entrance") == null && groups.getAdapter().getItemCount() == 1);
    }
}
