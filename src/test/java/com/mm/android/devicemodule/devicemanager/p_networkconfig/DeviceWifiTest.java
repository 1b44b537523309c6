/*
 * Tests moving the camera to another Wi-Fi network, by password from a chosen network and by name
 * for a hidden one. Setup puts the camera on "Home" and gives the server three networks with their
 * passwords, so a join succeeds only when the typed password matches the stored one. ssid() reads
 * the camera's current network from the server state, which lets each test tell whether the camera
 * moved after a tap.
 */
package com.mm.android.devicemodule.devicemanager.p_networkconfig;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.CAMERA;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;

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
public class DeviceWifiTest {
    private CloudServer cloud;
    /**
     * Server-side JSON of the camera, edited in place during setup before the devices are loaded.
     */
    private JSONObject camera;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        camera = cloud.state.find("devices", "deviceId", CAMERA);
        // The camera starts on "Home", so a refused join must leave it there.
        ssid().put("ssid", "Home");
        // "Attic" has an empty password, which the hidden network test relies on when it joins by
        // name alone.
        camera.put("wlans", new JSONArray()
                .put(new JSONObject().put("ssid", "Home").put("password", "home1234").put("intensity", 4))
                .put(new JSONObject().put("ssid", "Office").put("password", "office99").put("intensity", 2))
                .put(new JSONObject().put("ssid", "Attic").put("password", "").put("intensity", 1)));
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** The camera's Wi-Fi reading: the network it is on. */
    private JSONObject ssid() throws Exception {
        // Path state.0.wifi in the camera's JSON; throws JSONException when any part is missing.
        return camera.getJSONObject("state").getJSONObject("0").getJSONObject("wifi");
    }

    /** The password page as the settings' Wi-Fi row opens it. */
    private DeviceWifiPasswordActivity open(String ssid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceWifiPasswordActivity.class)
                .putExtra("device_id", CAMERA).putExtra("DEVICE_WIFI_SSID", ssid);
        return Robolectric.buildActivity(DeviceWifiPasswordActivity.class, intent).setup().get();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneJoinsAndIsKept() throws Exception {
        DeviceWifiPasswordActivity page = open("Office");
        assertEquals("Office", ((TextView) page.findViewById(R.id.device_wifi_ssid)).getText().toString());
        EditText password = page.findViewById(R.id.device_wifi_password);
        password.setText("office 00");
        // The field drops the typed space, so "office 00" becomes "office00", which is still not
        // the stored "office99".
        assertEquals("office00", password.getText().toString());
        page.findViewById(R.id.device_wifi_password_done_btn).performClick();
        // The refusal shows as a toast, while the page stays open and the camera stays on "Home".
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(page.isFinishing());
        assertEquals("Home", ssid().getString("ssid"));

        password.setText("office99");
        page.findViewById(R.id.device_wifi_password_done_btn).performClick();
        // On the right password the page finishes itself, after setting RESULT_OK.
        waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("Office", ssid().getString("ssid"));

        DeviceWifiPasswordActivity again = open("Office");
        // A fresh page for "Office" fills the password field with the one that was accepted.
        assertEquals("office99", ((EditText) again.findViewById(R.id.device_wifi_password)).getText().toString());
    }

    @Test
    public void aHiddenNetworkIsJoinedByItsNameAndTheTipExplainsTheBand() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HiddenWifiActivity.class).putExtra("device_id", CAMERA);
        HiddenWifiActivity page = Robolectric.buildActivity(HiddenWifiActivity.class, intent).setup().get();
        TextView next = page.findViewById(R.id.next);
        // Next stays disabled while the network name is empty.
        assertFalse(next.isEnabled());

        // The Wi-Fi row opens the error tip page with parameter 1, which shows the 2.4 GHz only
        // tip.
        page.findViewById(R.id.tv_wifi_layout).performClick();
        Intent tip = shadowOf(page).getNextStartedActivity();
        assertEquals(1, tip.getIntExtra(ErrorTipActivity.EXTRA_ERROR_PARAMS, 0));
        ErrorTipActivity tipPage = Robolectric.buildActivity(ErrorTipActivity.class, tip).setup().get();
        assertEquals(page.getString(R.string.add_device_wifi_2_4g_only_tip1), ((TextView) tipPage.findViewById(R.id.tip_txt)).getText().toString());

        ((EditText) page.findViewById(R.id.wifi_name)).setText(" Attic ");
        assertTrue(next.isEnabled());
        next.performClick();
        waitFor(page::isFinishing);
        assertEquals("Attic", ssid().getString("ssid"));
    }
}
