/*
 * Drives three accessory-lock pages in turn against an in-process cloud stub: the key rename page,
 * the temporary-key request page and the temporary-key detail page. The stub's JSON state is both
 * the seed and the check. A key is planted under the gateway's first accessory before the device
 * list is loaded, and each page's action is verified by reading that same JSONObject back.
 * loadDevices must fill the device cache before any intent is built, because intent() takes the
 * accessory object from that cache.
 */
package com.mm.android.devicemodule.devicemanager.p_apdoorlock;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.entity.ApKeyInfo;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

/** An accessory lock's key renamed, and a temporary key got for an account and shown on its own. */
@RunWith(RobolectricTestRunner.class)
public class ApLockPagesTest {
    /**
     * Gateway serial used to find the device in the stub's devices list and to query the device
     * cache.
     */
    private static final String GATEWAY = "6K0E5F6PAZ00003";
    /**
     * Started in the test method itself. This same instance's state is read after each page action
     * to see what the page sent.
     */
    private CloudServer cloud;

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * Puts the cached accessory "1" of the gateway under the DHAP_INFO extra. It only returns a
     * usable object once loadDevices has filled the cache.
     */
    private static Intent intent(Class<?> page) {
        return new Intent(RuntimeEnvironment.getApplication(), page).putExtra("DHAP_INFO", UnifiedApi.getDeviceCacheManager().getAp(GATEWAY, "1"));
    }

    @Test
    public void aKeyIsRenamedAndATemporaryKeyIsGotAndShown() throws Exception {
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        // Keeps a live reference to the first accessory's JSON, so later assertions see whatever
        // the stub writes into it.
        JSONObject ap = cloud.state.find("devices", "deviceId", GATEWAY).getJSONArray("aps").getJSONObject(0);
        // Seeds one card key with id 7, matching the ApKeyInfo handed to the rename page below.
        ap.put("keys", new JSONArray().put(new JSONObject().put("keyId", "7").put("name", "Card 7").put("type", "card")));
        loadDevices();

        ApKeyRenameActivity rename = Robolectric.buildActivity(ApKeyRenameActivity.class,
                intent(ApKeyRenameActivity.class).putExtra("AP_KEY_INFO", new ApKeyInfo("7", "Card 7"))).setup().get();
        TextView name = rename.findViewById(R.id.ap_key_name_edit);
        // The edit box is expected to be pre-filled from the ApKeyInfo extra.
        assertEquals("Card 7", name.getText().toString());
        name.setText("Back door");
        // The title bar's right text is the save action. The page finishing is the sign that the
        // rename went through.
        rename.findViewById(com.mm.android.mobilecommon.R.id.title_right_text).performClick();
        waitFor(rename::isFinishing);
        // The new name must land in the same key object that was seeded above.
        assertEquals("Back door", ap.getJSONArray("keys").getJSONObject(0).getString("name"));

        // This page is opened from a plain intent carrying device and accessory ids, not the
        // cached accessory object.
        ApSnapKeyObtainActivity obtain = Robolectric.buildActivity(ApSnapKeyObtainActivity.class, new Intent(RuntimeEnvironment.getApplication(), ApSnapKeyObtainActivity.class)
                .putExtra("SNAP_KEYS_OBTAIN_ACCOUNT", "guest@example.com").putExtra("device_id", GATEWAY).putExtra("ap_id", "1")).setup().get();
        ((TextView) obtain.findViewById(R.id.ap_snap_key_hours)).setText("2");
        obtain.findViewById(R.id.ap_snap_key_obtain_btn).performClick();
        TextView result = obtain.findViewById(R.id.ap_snap_key_result);
        // The result field stays empty until the request returns, so its first non-empty text
        // marks completion.
        waitFor(() -> result.getText().length() > 0);
        JSONObject key = ap.getJSONArray("snapKeys").getJSONObject(0);
        assertEquals("guest@example.com", key.getString("account"));
        // Two hours requested gives 2 × 3 600 000 = 7 200 000 ms between the stored begin and end
        // times.
        assertEquals(2 * 3600000L, key.getLong("endTime") - key.getLong("beginTime"));
        // Only a prefix is checked, so the page may show more text after the key number.
        assertTrue(result.getText().toString().startsWith(key.getString("snapKey")));

        ApSnapKeyDetailActivity detail = Robolectric.buildActivity(ApSnapKeyDetailActivity.class,
                intent(ApSnapKeyDetailActivity.class).putExtra("AP_SNAP_KEY", key.getString("snapKey"))).setup().get();
        TextView number = detail.findViewById(R.id.ap_snap_key_number);
        // The detail page fills the number asynchronously, so it is polled until it equals the key
        // the stub stored.
        waitFor(() -> key.getString("snapKey").equals(number.getText().toString()));
        // The validity line is expected to join its begin and end times with a spaced dash.
        assertTrue(((TextView) detail.findViewById(R.id.ap_snap_key_time)).getText().toString().contains(" - "));
    }
}
