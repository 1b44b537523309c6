package com.mm.android.olddevicemodule;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.CAMERA;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.company.NetSDK.SimulatedDevice;
import com.company.NetSDK.SimulatedLan;
import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.logic.db.ChannelDbManager;
import com.mm.android.logic.db.DeviceDbManager;
import com.mm.android.olddevicemodule.share.views.motionareaview.MotionAreaView;
import com.mm.android.olddevicemodule.view.playfragment.MediaRemindRegionActivity;
import com.mm.android.services.AppServices;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MotionRegionTest {
    private CloudServer cloud;
    private SimulatedDevice camera;

    @Before
    public void startCloudAndLan() throws Exception {
        // The REST client must be pointed at this cloud's address before the devices are loaded,
        // or the load would go elsewhere.
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        // Every media source reports as 1000 ms long, so the live video can play under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        loadDevices();
        DeviceDbManager.getInstance().reset();
        ChannelDbManager.getInstance().reset();
        camera = SimulatedLan.add(new SimulatedDevice(CAMERA, "192.168.1.64"));
        camera.password = "Front2024";
    }

    @After
    public void stop() {
        SimulatedLan.clear();
        cloud.stop();
    }

    /**
     * Turns a grid cell into pixel coordinates at the cell's centre, taking 22 columns and 18
     * rows. For example, row 2, column 1 on a 440×360 view gives x = 1.5 × 440 / 22 = 30 and y =
     * 2.5 × 360 / 18 = 50.
     */
    private static void touch(View view, int action, int row, int col) {
        float x = (col + 0.5f) * view.getWidth() / 22;
        float y = (row + 0.5f) * view.getHeight() / 18;
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void anAreaDrawnOverTheLiveVideoIsSavedOnTheDevice() throws Exception {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("device_id", CAMERA);
        args.putString("channel_id", "0");
        AppServices.getNonPaasService().startDefenceSetting(caller, 215, args);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ActivityController<MediaRemindRegionActivity> page = Robolectric.buildActivity(MediaRemindRegionActivity.class, intent).setup();
        MotionAreaView area = page.get().findViewById(R.id.motion_areaView);
        View save = page.get().findViewById(R.id.motion_edit);
        // Touches need a laid-out view, so this waits for a non-zero width, for all 18 rows of
        // areas to be loaded, and for save to be enabled.
        waitFor(() -> area.getAreas().length == 18 && save.isEnabled() && area.getWidth() > 0);

        // Drags from row 2, column 1 through (2,2) to (3,3).
        touch(area, MotionEvent.ACTION_DOWN, 2, 1);
        touch(area, MotionEvent.ACTION_MOVE, 2, 2);
        touch(area, MotionEvent.ACTION_MOVE, 3, 3);
        touch(area, MotionEvent.ACTION_UP, 3, 3);
        save.performClick();
        // Saving is asynchronous, so this polls until row 3, column 3 of the saved byRegion array
        // is set.
        waitFor(() -> new JSONObject(camera.configs.get("MotionDetect")).getJSONArray("byRegion").getJSONArray(3).getInt(3) == 1);
        JSONObject saved = new JSONObject(camera.configs.get("MotionDetect"));
        // Row 2 serialises as "[0,1,1,0,…"; its first 8 characters plus "]" give the first four
        // cells, so columns 1 and 2 are on and column 3 is off.
        assertEquals("[0,1,1,0]", saved.getJSONArray("byRegion").getJSONArray(2).toString().substring(0, 8) + "]");
        assertEquals(1, area.getAreas()[2][2]);

        page.get().findViewById(R.id.motion_delete).performClick();
        // The pattern matches any element equal to 1, bounded by a bracket or comma on each side,
        // so the wait ends once delete has cleared every cell.
        waitFor(() -> !camera.configs.get("MotionDetect").matches(".*[\\[,]1[,\\]].*"));
        page.destroy();
    }
}
