/*
 * Tests the camera's information page and the rename and password pages it opens, against the
 * cloud stub. It also provides the shared pieces that other device-page tests import: CAMERA,
 * loadDevices and waitFor. Each test starts a fresh stub, points the REST client at it and fills
 * the device cache before any page is built. Pages are chained with follow, which clicks a row,
 * checks the started activity's class and builds it from the captured intent. Changes are checked
 * both in the stub's JSON and in what the pages and the device cache show afterwards.
 */
package com.mm.android.devicemodule.devicemanager.p_deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPagesTest {
    /**
     * Serial of the seeded camera. Other tests import it to find the same device in the stub and
     * in the cache.
     */
    public static final String CAMERA = "4K0A1B2PAZ00001";
    private CloudServer cloud;

    @Before
    public void loadTheDevices() throws Exception {
        cloud = CloudServer.start();
        // The REST client is a singleton, so each test re-points it at its own stub's address.
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * Calls the provider's loadDevices with 0 and 32 and blocks until the callback gets a message
     * whose what is 1. Any other value leaves the flag false, so waitFor's final assertion fails.
     */
    public static void loadDevices() throws Exception {
        // A one-element array lets the anonymous callback set a flag the enclosing method can
        // read.
        final boolean[] loaded = {false};
        UnifiedApi.getDeviceProvider().loadDevices(0, 32, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                loaded[0] = msg.what == 1;
            }
        });
        waitFor(() -> loaded[0]);
    }

    /**
     * Makes at most 1000 rounds. Each round sleeps 10 ms of real time for background threads and
     * advances the paused main looper by 50 ms so posted UI work runs. The condition is checked
     * once more at the end, so a timeout fails with an assertion instead of returning quietly.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }

    /**
     * Reads a top-level field of the camera's stub record. optString does not throw when the field
     * is missing.
     */
    private String cloudDevice(String key) {
        return cloud.state.find("devices", "deviceId", CAMERA).optString(key);
    }

    /** The information page of the camera, as the settings page's header opens it. */
    private static DeviceBaseInfoActivity openInfo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceBaseInfoActivity.class).putExtra("device_id", CAMERA);
        return Robolectric.buildActivity(DeviceBaseInfoActivity.class, intent).setup().get();
    }

    /**
     * Clicks a row on the caller and asserts that the next started activity is the expected class.
     * It then builds that activity from the same intent, so the new page gets the caller's extras.
     */
    private static <A extends android.app.Activity> A follow(android.app.Activity caller, int item, Class<A> page) {
        caller.findViewById(item).performClick();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /**
     * Reads the name label inside a row, which is where these pages put the value shown.
     */
    private static String shown(android.app.Activity page, int item) {
        return ((android.widget.TextView) page.findViewById(item).findViewById(R.id.common_item_name)).getText().toString();
    }

    @Test
    public void aDeviceIsRenamedOnTheCloudAndReadBackButNotWithAnEmptyName() throws Exception {
        DeviceBaseInfoActivity info = openInfo();
        assertEquals("Camera C1", shown(info, R.id.device_model_item));
        assertEquals(CAMERA, shown(info, R.id.device_sn_item));
        ModifyDeviceNameActivity<?> activity = follow(info, R.id.device_name_item, ModifyDeviceNameActivity.class);
        EditText name = activity.findViewById(R.id.name_input_et);
        assertEquals("Front Door", name.getText().toString());

        // A name of only spaces must leave the confirm action disabled.
        name.setText("  ");
        assertFalse(activity.findViewById(R.id.title_right_image).isEnabled());
        name.setText("Porch");
        activity.findViewById(R.id.title_right_image).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Porch", cloudDevice("name"));
        // Hands the rename page's result back to the info page, which Robolectric does not do
        // itself. The info row then shows the new name.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("Porch", shown(info, R.id.device_name_item));

        // The rename must also update the cached device.
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(CAMERA);
        assertEquals("Porch", device.getName());
        assertEquals("Porch", device.getChannels().get(0).getChannelName()); // its only channel, as on the cloud
        // Reloading from the stub shows the channel name was stored there, not only in the cache.
        loadDevices();
        assertEquals("Porch", UnifiedApi.getDeviceCacheManager().getDevice(CAMERA).getChannels().get(0).getChannelName());
    }

    @Test
    public void theDevicePasswordChangesOnlyWithTheRightOldPassword() throws Exception {
        ModifyDevicePasswordActivity<?> activity = follow(openInfo(), R.id.device_password_item, ModifyDevicePasswordActivity.class);
        EditText old = activity.findViewById(R.id.modify_password_old_et);
        ((EditText) activity.findViewById(R.id.modify_password_new_et)).setText("Garden2025");
        ((EditText) activity.findViewById(R.id.modify_password_new_again)).setText("Garden2025");

        // A wrong old password is rejected with a toast. The stored password stays the same and
        // the page stays open.
        old.setText("Wrong0000");
        activity.findViewById(R.id.title_right_image).performClick();
        waitFor(() -> "The old password is wrong".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Front2024", cloudDevice("devicePassword"));
        assertFalse(activity.isFinishing());

        // With the stored old password the change goes through and the page finishes.
        old.setText("Front2024");
        activity.findViewById(R.id.title_right_image).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Garden2025", cloudDevice("devicePassword"));
    }
}
