/*
 * Covers the gateway's mode screens: switching the active scene mode, and choosing which
 * accessories a mode arms. Each test is checked by reading the in-process CloudServer's device
 * record. Setup loads the device list through UnifiedApi and keeps the gateway taken from the
 * device cache, and both tests hand that object to the activities' static start methods. The start
 * helper launches from a throwaway caller activity, then builds the target from the captured
 * intent, so extras pass through the same path they take in the app.
 */
package com.mm.android.devicemodule.devicemainpage.p_mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.json.JSONArray;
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
public class GatewayModeTest {
    private static final String GATEWAY = "6K0E5F6PAZ00003";
    private CloudServer cloud;
    private DHDevice gateway;

    @Before
    public void loadTheGateway() throws Exception {
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        // The gateway is read from the cache inside the callback, after the load has filled it.
        // waitFor then holds setup until that has happened.
        UnifiedApi.getDeviceProvider().loadDevices(0, 32, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                gateway = UnifiedApi.getDeviceCacheManager().getDevice(GATEWAY);
            }
        });
        waitFor(() -> gateway != null);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * Polls up to 1000 times, sleeping 10 ms and advancing the main looper 50 ms on each pass. It
     * then asserts the condition once more, so a timeout fails the test.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }

    /** Starts host from a screen, as the detail page does, and builds what it started. */
    private <A extends FragmentActivity> A start(Class<A> host, java.util.function.Consumer<FragmentActivity> starter) {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        starter.accept(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(host, intent).setup().get();
    }

    @Test
    public void awayIsSentToTheCloudOnceTheArmingIsConfirmed() throws Exception {
        GatewayModeChangeActivity activity = start(GatewayModeChangeActivity.class,
                caller -> GatewayModeChangeActivity.start(caller, gateway));
        // At Home starts selected, so clicking Away and completing is a change of mode.
        assertTrue(activity.findViewById(R.id.mode_at_home_btn).isSelected());
        activity.findViewById(R.id.mode_leave_home_btn).performClick();
        activity.findViewById(R.id.tv_complete).performClick();

        // The dialog is looked up again on each use because it is attached asynchronously. Its
        // right button confirms, after which the server's sceneMode must read Away.
        waitFor(() -> dialog(activity) != null);
        assertEquals("This mode arms: Hall Motion, Kitchen Window", ((TextView) dialog(activity).getView().findViewById(R.id.tv_message)).getText().toString());
        dialog(activity).getView().findViewById(R.id.tv_right_btn).performClick();
        waitFor(() -> "Away".equals(cloud.state.find("devices", "deviceId", GATEWAY).optString("sceneMode")));
        assertTrue(activity.findViewById(R.id.mode_leave_home_btn).isSelected());
    }

    /**
     * Returns the first DialogFragment whose view has been created, or null. Skipping view-less
     * ones keeps callers from reading a dialog that is added but not yet inflated.
     */
    private static DialogFragment dialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.getView() != null) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void checkedAccessoriesAreSavedAsTheModesConfiguration() throws Exception {
        GatewayModeConfigActivity activity = start(GatewayModeConfigActivity.class,
                caller -> GatewayModeConfigActivity.start(caller, "Home", gateway));
        ExpandableListView list = activity.findViewById(R.id.ap_list);
        // Waits for two accessory groups to load. Save stays disabled until a checkbox changes.
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        assertTrue(!activity.findViewById(R.id.tv_save).isEnabled());

        // Child 0 of group 0 is inflated fresh, with no recycled view. Clicking its checkbox still
        // reaches the activity, as the save button becoming enabled shows.
        CheckBox hallMotion = list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.ap_check_cb);
        assertTrue(!hallMotion.isChecked());
        hallMotion.performClick();
        assertTrue(activity.findViewById(R.id.tv_save).isEnabled());
        activity.findViewById(R.id.tv_save).performClick();

        // The saved Home list must hold exactly the strings 1 then 2, in that order.
        waitFor(() -> {
            JSONArray home = cloud.state.find("devices", "deviceId", GATEWAY).getJSONObject("modeConfig").getJSONArray("Home");
            return home.length() == 2 && "1".equals(home.getString(0)) && "2".equals(home.getString(1));
        });
    }
}
