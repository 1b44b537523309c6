/*
 * Opens the more-settings sheet for a cached device or channel and checks that its rows either
 * change state on a local CloudServer or start pages that list the server's records. Setup edits
 * the camera's JSON, points the REST client at the server and calls loadDevices, so the cache that
 * showSheet reads holds the camera with its cover ability. showSheet shows the sheet in
 * small-device mode in a fresh activity and runs its pending transaction so the dialog's list
 * exists on return. started taps a row and builds whatever activity that row launches.
 */
package com.mm.android.devicehomemodule.views;

import static com.mm.android.devicehomemodule.p_group.GroupPagesTest.row;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorreno.lcsdk.rest.RestApi;
import com.lorreno.pulltorefreshlistview.PullToRefreshListView;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.constract.DeviceMode;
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

@RunWith(RobolectricTestRunner.class)
public class MoreSettingDialogTest {
    private static final String CAMERA = "4K0A1B2PAZ00001";
    private static final String NVR = "5J0C3D4PAZ00002";
    private CloudServer cloud;

    @Before
    public void loadTheDevices() throws Exception {
        cloud = CloudServer.start();
        JSONObject camera = cloud.state.find("devices", "deviceId", CAMERA);
        // Adding CloseCamera to the abilities and setting the first channel's cameraStatus to on
        // happen before loadDevices, so the cached camera gets a Camera cover row in its sheet.
        camera.put("ability", camera.getString("ability") + ",CloseCamera");
        camera.getJSONArray("channels").getJSONObject(0).put("cameraStatus", "on");
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * A null channelId gives a sheet for the whole device, as the recorder test uses; otherwise
     * the channel comes from the same cache, so loadDevices must have run first.
     */
    private RecyclerView showSheet(String deviceId, String channelId) {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MoreSettingDialog sheet = MoreSettingDialog.newInstance(UnifiedApi.getDeviceCacheManager().getDevice(deviceId),
                channelId == null ? null : UnifiedApi.getDeviceCacheManager().getChannel(deviceId, channelId),
                DeviceMode.SMALL_DEVICE.getDeviceModeType());
        sheet.show(home.getSupportFragmentManager(), MoreSettingDialog.class.getName());
        // show only queues a transaction; running it here makes getDialog non-null before its list
        // is looked up.
        home.getSupportFragmentManager().executePendingTransactions();
        return sheet.getDialog().findViewById(R.id.recycler_view);
    }

    @Test
    public void theCameraCoverIsSwitchedThroughTheCloud() throws Exception {
        RecyclerView sheet = showSheet(CAMERA, "0");
        View cover = row(sheet, "Camera cover").findViewById(R.id.iv_more_img);
        cover.performClick();
        JSONObject channel = cloud.state.find("devices", "deviceId", CAMERA).getJSONArray("channels").getJSONObject(0);
        // With the cover starting on, the tap is expected to leave closeCamera false on the
        // server's first channel once abilityStatus appears, with the switch still visible.
        waitFor(() -> channel.has("abilityStatus") && cover.getVisibility() == View.VISIBLE);
        assertEquals(false, channel.getJSONObject("abilityStatus").getBoolean("closeCamera"));
    }

    @Test
    public void theAlarmSoundIsMutedThroughTheCloud() throws Exception {
        RecyclerView sheet = showSheet(NVR, null);
        View mute = row(sheet, "Mute alarm").findViewById(R.id.iv_more_img);
        mute.performClick();
        // Passes once the recorder's alarmSound on the server reads muted and the row's switch is
        // visible again.
        waitFor(() -> "muted".equals(cloud.state.find("devices", "deviceId", NVR).optString("alarmSound")) && mute.getVisibility() == View.VISIBLE);
    }

    /** The sheet's row starts its page by route, with the device; the page lists the cloud's records. */
    @SuppressWarnings("unchecked")
    private static Activity started(RecyclerView sheet, String rowText) throws Exception {
        row(sheet, rowText).performClick();
        android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity class is loaded by reflection from the launched intent's component and
        // built with that intent, so the test never names the page a row opens; this is the
        // unchecked cast the annotation covers.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    @Test
    public void aLocksUnlockRecordsAndAnIntercomsCallsAreListedFromTheCloud() throws Exception {
        JSONObject camera = cloud.state.find("devices", "deviceId", CAMERA);
        // Turning the camera into a SmartLock with the VTO ability and seeding one unlock record
        // and two call records gives its sheet the two record rows. loadDevices runs again so the
        // cache sees the new catalog.
        camera.put("catalog", "SmartLock").put("ability", camera.getString("ability") + ",VTO");
        camera.put("unlockRecords", new JSONArray().put(new JSONObject().put("name", "Owner").put("type", "card").put("localTime", "20261215T080000")));
        camera.put("callRecords", new JSONArray().put(new JSONObject().put("status", "answer").put("localTime", "20261215T090000"))
                .put(new JSONObject().put("status", "call").put("localTime", "20261215T100000")));
        loadDevices();

        // Each record page is reached from a newly shown sheet, and the unlock list must come to
        // hold the one seeded record.
        RecyclerView unlocks = started(showSheet(CAMERA, "0"), "Unlock records").findViewById(com.mm.android.devicemodule.R.id.unlock_record_list);
        waitFor(() -> unlocks.getAdapter().getItemCount() == 1);

        ListView calls = ((PullToRefreshListView) started(showSheet(CAMERA, "0"), "Call records")
                .findViewById(com.mm.android.devicemodule.R.id.call_record_list)).getRefreshableView();
        // The list's adapter count includes any header and footer views, so those are subtracted
        // before comparing with the two seeded calls.
        waitFor(() -> calls.getAdapter() != null && calls.getAdapter().getCount() - calls.getHeaderViewsCount() - calls.getFooterViewsCount() == 2);
    }
}
