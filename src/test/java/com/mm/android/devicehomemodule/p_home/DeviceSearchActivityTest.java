/*
 * Runs device search against a local CloudServer: each query is typed into the search box and
 * submitted with the IME search action, and the result rows are read back by name. One activity
 * runs all the queries in sequence, so later steps rely on the devices fetched for the first one.
 * Tapping a channel result starts the live player. Tapping a device result starts
 * DeviceDetailActivity, which is then built to confirm which device it opened.
 */
package com.mm.android.devicehomemodule.p_home;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicemodule.devicemainpage.p_detail.DeviceDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceSearchActivityTest {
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
     * Lays the results out in a 480 by 2000 pixel box so their rows are attached, then reads each
     * attached row's name label in order; returns an empty array when no row is attached.
     */
    private static String[] shown(RecyclerView results) {
        results.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 480, 2000);
        String[] names = new String[results.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) results.getChildAt(i).findViewById(R.id.search_item_name)).getText().toString();
        }
        return names;
    }

    @Test
    public void aSearchFindsDevicesAndChannelsByNameAndATapOpensTheChannelOrTheDevicesDetail() throws Exception {
        cloud.state.find("devices", "deviceId", "6K0E5F6PAZ00003").put("catalog", "ARC"); // an alarm hub: its detail opens
        DeviceSearchActivity search = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.search_textview);
        RecyclerView results = search.findViewById(R.id.device_search_recyclerview);

        box.setText("WARE");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only this first query waits, for the devices to arrive from the server; the later
        // queries are checked right after they are submitted.
        waitFor(() -> results.getAdapter().getItemCount() == 3);
        // WARE matches only the recorder's name, in a different case, yet Gate and Loading Bay
        // follow it, so the expected list puts a matched device first and then its channels.
        assertEquals("Warehouse NVR,Gate,Loading Bay", String.join(",", shown(results)));

        box.setText("bay");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // bay matches only Loading Bay, and the recorder it belongs to is still listed above it.
        assertEquals("Warehouse NVR,Loading Bay", String.join(",", shown(results)));

        box.setText("nothing like it");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0, results.getAdapter().getItemCount());
        // With no match the adapter is empty and the no-device view is shown.
        assertEquals(View.VISIBLE, search.findViewById(R.id.device_list_no_device_find).getVisibility());

        box.setText("gate");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // gate matches the Gate channel, listed under its recorder, and the Home Gateway, with
        // Hall Motion and Kitchen Window after it in the expected order.
        assertEquals("Warehouse NVR,Gate,Home Gateway,Hall Motion,Kitchen Window", String.join(",", shown(results)));
        // Row 1 is the Gate channel, so the tap should launch the player with a channel UUID.
        results.getChildAt(1).performClick();
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent player = shadowOf(search).getNextStartedActivity();
        assertEquals("com.mm.android.playmodule.MediaPlayActivity", player.getComponent().getClassName());
        assertNotNull(player.getStringExtra("CHANNEL_UUID"));

        // Row 2 is the Home Gateway; the detail page is built from the launched intent to check
        // that it shows that device.
        results.getChildAt(2).performClick();
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent detail = shadowOf(search).getNextStartedActivity();
        DeviceDetailActivity<?> page = Robolectric.buildActivity(DeviceDetailActivity.class, detail).setup().get();
        assertEquals("Home Gateway", ((TextView) page.findViewById(R.id.device_name_tv)).getText().toString());
    }
}
