/*
 * Drives the device list's sort flow end to end against an in-process CloudServer. The main page
 * loads the devices, its sort button starts DeviceSortActivity, a drag is simulated, and saving is
 * checked by reading each device's stored order back from the server. Each test gets a fresh
 * server in setup, and RestApi is pointed at its address before any page is built, so every
 * request the pages make reaches it.
 */
package com.mm.android.devicemodule.devicemainpage.p_dragsort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.lorreno.lcsdk.rest.RestApi;
import com.lorreno.pulltorefreshlistview.PullToRefreshListView;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.view.DeviceMainPageFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceSortActivityTest {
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

    /**
     * Polls the condition up to 1000 times. Each pass sleeps 10 ms of real time so background work
     * can progress, then advances the paused main looper by 50 ms to run posted callbacks. In the
     * worst case about 10 s of wall time pass before the final assert fails the test.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }

    private int order(String deviceId) throws Exception {
        return cloud.state.find("devices", "deviceId", deviceId).optInt("order");
    }

    @Test
    public void theSortButtonOpensTheDevicesAndSavingSendsTheDraggedOrderToTheCloud() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceMainPageFragment<?> page = new DeviceMainPageFragment<>();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Waits until the list has an adapter, so the page has finished setting up before the sort
        // button is clicked.
        waitFor(() -> ((PullToRefreshListView) page.getView().findViewById(R.id.device_list)).getRefreshableView().getAdapter() != null);
        page.getView().findViewById(R.id.sort_btn).performClick();
        Intent sort = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceSortActivity.class.getName(), sort.getComponent().getClassName());

        DeviceSortActivity<?> activity = Robolectric.buildActivity(DeviceSortActivity.class, sort).setup().get();
        assertEquals(3, activity.adapter.getCount());
        // Moving position 0 to position 2 pushes the first device to the end. Saving should
        // therefore store orders 0 and 1 for the other two devices and order 2 for this one.
        activity.drop(0, 2);
        assertEquals("Front Door", activity.adapter.getItem(2).getName());
        activity.findViewById(R.id.title_right_image).performClick();

        waitFor(() -> order("5J0C3D4PAZ00002") == 0 && order("6K0E5F6PAZ00003") == 1 && order("4K0A1B2PAZ00001") == 2);
        assertTrue(activity.isFinishing());
    }
}
