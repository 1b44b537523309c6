/*
 * Tests the two cancellation flows reached from account safety: deleting the whole account and
 * cancelling one device. Before each test a cloud server starts and the seeded account logs in
 * with demo1234. The AccountTestSupport helpers wait on the main looper, find the top fragment's
 * view, type, tap and build activities that screens start. The account test first meets a refusal
 * while devices are bound. After the cloud's device list is emptied, it confirms the dialog and
 * enters a wrong code, then the right one. It expects the user to be deleted, the session logged
 * out and the login page started.
 */
package com.mm.android.usermodule.account;

import static com.mm.android.usermodule.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.mm.android.easy4ip.MainActivity;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.bind.UserChangeActivity;
import com.mm.android.usermodule.login.UserLoginActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AccountCancellationTest {
    private CloudServer cloud;
    /**
     * Set only by the account test, which needs the main page. stop() destroys it only when it was
     * built.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void start() throws Exception {
        cloud = startCloud();
        logIn("demo1234");
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.destroy();
        }
        cloud.stop();
    }

    @Test
    public void accountWithDevicesIsRefusedAndWithoutThemDeletedWithItsCode() throws Exception {
        // The login left the main page's start intent on the application, and that intent builds
        // the main page. The test can then see the main page finish and start the login page.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        AccountSafetyActivity safety = openAccountSafety();
        tapRow(safety, R.id.account_safety_cancellation);
        AccountCancellationActivity refused = started(AccountCancellationActivity.class);
        // The first page is the terms page. Applying while devices are bound leads to a failure
        // page that shows the bound-device row and hides the open-platform row.
        View terms = top(refused);
        click(terms, R.id.user_module_cancellation_apply);
        View failed = next(refused, terms);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.has_bind_dev_rl).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.is_open_platform_user_rl).getVisibility());

        // Emptying the cloud's devices lets the second attempt pass the device check. The same
        // safety page is tapped again.
        cloud.state.data.put("devices", new JSONArray());
        tapRow(safety, R.id.account_safety_cancellation);
        AccountCancellationActivity cancel = started(AccountCancellationActivity.class);
        click(top(cancel), R.id.user_module_cancellation_apply);
        confirmDialog(cancel);
        UserChangeActivity verify = started(UserChangeActivity.class);
        View code = top(verify);
        // A wrong code keeps the verify page open with error text.
        type(code, R.id.valid_code, "0000000");
        click(code, R.id.submit_button);
        waitUntil(() -> !text(code, R.id.verify_error).isEmpty());
        assertFalse(verify.isFinishing());
        // code() gives the last code the cloud recorded for this account.
        type(code, R.id.valid_code, code(cloud, "demo@example.com"));
        click(code, R.id.submit_button);
        waitUntil(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // Success removes the cloud's user record, finishes the main page, logs out and sends the
        // main page to the login page.
        assertNull(cloud.state.find("users", "account", "demo@example.com"));
        assertTrue(main.isFinishing());
        assertFalse(UnifiedApi.getAccountProvider().isLoggedIn());
        assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceIsCancelledOnceOfflineIsConfirmedAndTheCodeChecked() throws Exception {
        UnifiedApi.getDeviceProvider().loadDevices(0, 50, null);
        // The device cache is filled first, and the list page is opened only once it is non-empty.
        waitUntil(() -> !UnifiedApi.getDeviceCacheManager().getDeviceList().isEmpty());
        AccountSafetyActivity safety = openAccountSafety();
        tapRow(safety, R.id.account_safety_cancel_devices);
        CancelDevicesActivity devices = started(CancelDevicesActivity.class);
        View list = top(devices);
        ListView rows = list.findViewById(R.id.cancel_devices_lv);
        // Three rows come from the cloud's seeded devices.
        assertEquals(3, rows.getAdapter().getCount());
        // getView builds a fresh row for position 0 outside the list and its list_item is tapped,
        // which moves the flow to the offline tip page.
        click(rows.getAdapter().getView(0, null, rows), R.id.list_item);
        View tip = next(devices, list);
        // Next stays disabled until the device is confirmed offline.
        assertFalse(tip.findViewById(R.id.user_module_cancel_devices_next).isEnabled());
        click(tip, R.id.confirm_device_offline_tv);
        click(tip, R.id.user_module_cancel_devices_next);
        confirmDialog(devices);
        UserChangeActivity verify = started(UserChangeActivity.class);
        View code = top(verify);
        type(code, R.id.valid_code, code(cloud, "demo@example.com"));
        click(code, R.id.submit_button);
        View result = next(verify, code);
        assertEquals(verify.getString(R.string.user_account_cancel_devices_success_tip), text(result, R.id.user_module_cancel_devices_result_tv));
        // The tapped device's cloud record is gone while another device stays, so only one device
        // is cancelled.
        assertNull(cloud.state.find("devices", "deviceId", "4K0A1B2PAZ00001"));
        assertTrue(cloud.state.find("devices", "deviceId", "5J0C3D4PAZ00002") != null);
    }
}
