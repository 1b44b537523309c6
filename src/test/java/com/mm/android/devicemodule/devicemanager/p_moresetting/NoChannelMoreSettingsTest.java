/*
 * Tests the more settings of a device without channels, the gateway, hosted in
 * BaseSingleFragmentActivity, which builds the fragment named in its intent. follow taps a row,
 * checks that the intent Robolectric recorded targets the expected activity, and builds that
 * activity from the same intent, so pages are chained the way a user reaches them. The TLS page
 * shows its state only through the switch's background, so switchImage compares the drawable
 * resource that background was created from. Each test changes a value and then follows a fresh
 * chain to check that it is read back.
 */
package com.mm.android.devicemodule.devicemanager.p_moresetting;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static com.mm.android.devicemodule.devicemanager.p_moresetting.MoreSettingsPageTest.GATEWAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.common.baseclass.BaseSingleFragmentActivity;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.p_loginmode.DeviceLoginModeActivity;
import com.mm.android.devicemodule.devicemanager.p_tls.DeviceTlsActivity;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class NoChannelMoreSettingsTest {
    private CloudServer cloud;

    @Before
    public void loadTheDevices() throws Exception {
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** The more settings of a device without channels, in the app's single-fragment host. */
    private static Activity open() {
        // CLASS_NAME tells the host which fragment to create; the gateway comes from the device
        // cache, so loadDevices must already have run.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseSingleFragmentActivity.class)
                .putExtra(BaseSingleFragmentActivity.CLASS_NAME, DeviceNoChannelMoreSettingFragment.class.getName())
                .putExtra("DHDEVICE_INFO", UnifiedApi.getDeviceCacheManager().getDevice(GATEWAY));
        return Robolectric.buildActivity(BaseSingleFragmentActivity.class, intent).setup().get();
    }

    private static <A extends Activity> A follow(Activity caller, int row, Class<A> page) {
        caller.findViewById(row).performClick();
        // Robolectric records started activities instead of launching them; this takes the latest
        // recorded intent, and with none recorded getComponent below throws.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // Building the page from the recorded intent gives it exactly the extras the row put
        // there.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static int switchImage(Activity tlsPage) {
        return shadowOf(tlsPage.findViewById(R.id.tls_switch).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tlsIsReadSwitchedOnTheDeviceAndReadBack() throws Exception {
        DeviceTlsActivity<?> tls = follow(open(), R.id.viewstub_tls_status, DeviceTlsActivity.class);
        // The switch being visible and the server holding settings for the gateway together mean
        // the page's first read has finished.
        waitFor(() -> tls.findViewById(R.id.tls_switch).getVisibility() == View.VISIBLE && cloud.state.find("devices", "deviceId", GATEWAY).has("settings"));
        // TLS starts off, shown by the off selector drawable.
        assertEquals(R.drawable.switch_btn_off_selector, switchImage(tls));

        tls.findViewById(R.id.tls_switch).performClick();
        // optBoolean returns false while "tls" is missing, so the wait keeps polling until the
        // server stores true.
        waitFor(() -> cloud.state.find("devices", "deviceId", GATEWAY).getJSONObject("settings").optBoolean("tls"));
        waitFor(() -> switchImage(tls) == R.drawable.switch_btn_on_selector);
        // Besides the server and the image, the cached gateway now reports TLS enabled.
        assertTrue(UnifiedApi.getDeviceCacheManager().getDevice(GATEWAY).isTlsEnable());

        // A fresh host and TLS page must show the switch on, read back from the server.
        DeviceTlsActivity<?> again = follow(open(), R.id.viewstub_tls_status, DeviceTlsActivity.class);
        waitFor(() -> switchImage(again) == R.drawable.switch_btn_on_selector);
    }

    @Test
    public void theLoginModesShowTheDevicesOneAndWarnOfSafeMode() throws Exception {
        DeviceLoginModeActivity<?> page = follow(open(), R.id.viewstub_device_login_mode, DeviceLoginModeActivity.class);
        ListView modes = page.findViewById(R.id.data_list_lv);
        // The list holds two login modes once the page has loaded them.
        waitFor(() -> modes.getAdapter().getCount() == 2);
        // A ListView creates no child views without a layout pass, so populateItems builds them
        // and getChildAt can return rows.
        shadowOf(modes).populateItems();
        View compatible = modes.getChildAt(1);
        assertEquals("Compatible mode", ((TextView) compatible.findViewById(R.id.common_item_name_tv)).getText().toString());
        // The gateway's current mode is the second entry, "Compatible mode", marked by its checked
        // icon.
        assertEquals(View.VISIBLE, compatible.findViewById(R.id.common_item_checked_iv).getVisibility());

        // A tap on the first mode shows the warning dialog, tagged with the activity's simple
        // name; the mode itself is not checked to have changed.
        modes.getChildAt(0).performClick();
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(DeviceLoginModeActivity.class.getSimpleName()) != null);
    }
}
