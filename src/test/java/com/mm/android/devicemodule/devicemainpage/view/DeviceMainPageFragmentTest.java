/*
 * Exercises the device main page fragment against an in-process CloudServer. The tests cover
 * listing devices, pull-to-refresh, opening the player from a channel card, the battery and Wi-Fi
 * pop-ups, live sharing and starting device adding. Setup hosts the fragment in a bare
 * FragmentActivity and waits until its adapter holds the server's three devices, so every test
 * starts from a loaded list. Row views are built straight from the adapter rather than taken from
 * the list on screen. Results are read back from the server state, started intents or the latest
 * pop-up window.
 */
package com.mm.android.devicemodule.devicemainpage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.usermodule.login.LoginTest;
import com.mm.android.usermodule.login.UserLoginActivity;
import com.mm.android.mobilecommon.entity.device.DHDevice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceMainPageFragmentTest {
    private CloudServer cloud;
    private DeviceMainPageFragment<?> fragment;

    @Before
    public void startCloudAndPage() throws Exception {
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new DeviceMainPageFragment<>();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> fragment.adapter != null && fragment.adapter.getCount() == 3);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * Same polling as the other tests: up to 1000 passes of a 10 ms sleep plus 50 ms of
     * main-looper time, then a final assert.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }

    /** The row of a list position, laid out so that its cards exist. */
    private View row(int position) {
        // Asks the adapter for a new row with a throwaway parent. The row is then measured 1080
        // wide and at most 2000 high and laid out, because the card RecyclerView only creates its
        // children during layout.
        View row = fragment.adapter.getView(position, null, new FrameLayout(fragment.getActivity()));
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        row.layout(0, 0, 1080, row.getMeasuredHeight());
        return row;
    }

    @Test
    public void listShowsTheCloudsDevicesAndPullingDownLoadsThemAgain() throws Exception {
        assertEquals("Front Door", ((DHDevice) fragment.adapter.getDataInfo(0)).getName());
        assertEquals("Home Gateway", ((DHDevice) fragment.adapter.getDataInfo(2)).getName());

        // The new device gets order 3, after the three existing ones, so once the list reloads it
        // should be the fourth row.
        cloud.state.list("devices").put(new JSONObject().put("owner", "demo").put("order", 3).put("deviceId", "7L0G7H8PAZ00004")
                .put("name", "Garage").put("status", "online").put("catalog", "IPC").put("shareStatus", "owner")
                .put("channels", new JSONArray().put(new JSONObject().put("channelId", "0").put("channelName", "Garage").put("status", "online"))));
        long now = SystemClock.uptimeMillis();
        // A drag from y 0 to y 600 over 300 ms triggers the pull-down refresh, which requests the
        // list again and picks up the added device.
        fragment.pullListView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 0, 0));
        fragment.pullListView.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 600, 0));
        waitFor(() -> fragment.adapter.getCount() == 4);
        assertEquals("Garage", ((DHDevice) fragment.adapter.getDataInfo(3)).getName());
    }

    @Test
    public void tappingAChannelCardOpensThePlayerWithTheChannelsUuid() throws Exception {
        // Registers the player route to a plain FragmentActivity, so navigation resolves to a
        // class that can be started here.
        ARouter.addRoute("/playModule/activity/MediaPlayActivity", FragmentActivity.class.getName());
        RecyclerView cards = row(1).findViewById(R.id.child_list);
        cards.getChildAt(0).performClick();

        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FragmentActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("5J0C3D4PAZ00002$4$0", player.getStringExtra("CHANNEL_UUID"));
    }

    @Test
    public void stateIconsOpenPopUpsWithTheCloudsWifiAndBatteryReadings() throws Exception {
        View row = row(0);
        row.findViewById(R.id.power_img).performClick();
        // The pop-up is captured right after the click. Its text is filled later from the server
        // reading, hence the wait.
        ViewGroup battery = (ViewGroup) fragment.statePopWindow.getContentView();
        waitFor(() -> "Battery 58%".contentEquals(((TextView) battery.findViewById(R.id.state_info_sub)).getText()));

        row.findViewById(R.id.wifi_img).performClick();
        ViewGroup wifi = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor(() -> "Wi-Fi: strong".contentEquals(((TextView) wifi.findViewById(R.id.state_info)).getText()));
    }

    @Test
    public void liveSharingAChannelFromItsOptionsSetsItsEndInTheCloudAndShowsTheLink() throws Exception {
        row(0).findViewById(R.id.more_img).performClick();
        fragment.devOptionsPopWindow.getContentView().findViewById(R.id.option_live_share).performClick();
        waitFor(() -> dialog() instanceof CommonDialog && dialog().getView() != null);
        dialog().getView().findViewById(R.id.dialog_positive).performClick();
        waitFor(() -> fragment.endTimeDialog != null && fragment.endTimeDialog.getView() != null);
        // The end time is read before confirming, so the value stored on the server can be
        // compared exactly.
        long end = fragment.endTimeDialog.getEndTime();
        fragment.endTimeDialog.getView().findViewById(R.id.confirm_btn).performClick();

        // The first device's first channel gets the end time. Then a share pop-up appears, titled
        // with the device name, whose link ends with that device id and channel 0.
        waitFor(() -> cloud.state.find("devices", "deviceId", "4K0A1B2PAZ00001").getJSONArray("channels").getJSONObject(0).optLong("liveShareExpire") == end);
        waitFor(() -> {
            TextView link = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_content);
            return link != null && link.getText().toString().endsWith("/live/4K0A1B2PAZ00001/0");
        });
        View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Front Door", ((TextView) share.findViewById(R.id.share_title)).getText().toString());
    }

    @Test
    public void addingADeviceFromTheTitleOpensDeviceAddingOnceTheCameraIsAllowed() throws Exception {
        // Login reaches the server through the entryServer preference. The camera permission is
        // granted up front so the permission check on the add path passes.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).put("entryServer", cloud.address());
        LoginTest.logIn(Robolectric.buildActivity(UserLoginActivity.class).setup().get(), "demo@example.com", "demo1234");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Clears intents started during login, so only the one from the title button is read.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        fragment.titleBar.findViewById(R.id.title_right_image).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The add page is compared by its class name string.
        assertEquals("com.mm.android.deviceaddmodule.DeviceAddActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the first DialogFragment in the fragment's manager, whether or not its view exists
     * yet. Callers check the view themselves.
     */
    private DialogFragment dialog() {
        for (Fragment shown : fragment.getFragmentManager().getFragments()) {
            if (shown instanceof DialogFragment) {
                return (DialogFragment) shown;
            }
        }
        return null;
    }
}
