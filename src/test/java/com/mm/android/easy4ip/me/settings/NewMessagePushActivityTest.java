/*
 * Tests the new message push settings page against a local CloudServer, with the demo account
 * logged in through AccountTestSupport. Before each test, the account's switches object on the
 * server is replaced with one that has both switches off, so the page starts unchecked. The test
 * keeps that same JSONObject and reads the server's updates from it. One test turns both switches
 * on and saves a quiet period; the other stops the server and checks that a failed switch stays
 * off and shows an error toast.
 */
package com.mm.android.easy4ip.me.settings;

import static com.mm.android.usermodule.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mm.android.easy4ip.R;
import com.mm.android.mobilecommon.widget.CommonItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class NewMessagePushActivityTest {
    private CloudServer cloud;
    /**
     * The account's switches object as the server holds it, read by the assertions after each
     * click.
     */
    private JSONObject switches;

    @Before
    public void start() throws Exception {
        cloud = startCloud();
        logIn("demo1234");
        switches = new JSONObject().put("MessagePush", "off").put("HomePageAlarm", "off");
        // find returns the user record whose account field matches, and put replaces its switches
        // with the seeded object.
        cloud.state.find("users", "account", "demo@example.com").put("switches", switches);
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /**
     * The page loads its switches asynchronously, so open waits until both the push switch and the
     * display item report off before any click.
     */
    private static NewMessagePushActivity open() throws InterruptedException {
        NewMessagePushActivity page = Robolectric.buildActivity(NewMessagePushActivity.class).setup().get();
        CommonItem display = page.findViewById(R.id.device_main_message_display_item);
        waitUntil(() -> !page.isPushSelected() && !display.isSwitchSelected());
        return page;
    }

    @Test
    public void switchesAndPeriodAreReadAndSaved() throws Exception {
        NewMessagePushActivity page = open();
        View period = page.findViewById(R.id.me_settings_period_layout);
        // The period row stays hidden while push is off.
        assertEquals(View.GONE, period.getVisibility());

        click(page.getWindow().getDecorView(), R.id.me_settings_msg_right_icon);
        waitUntil(page::isPushSelected);
        assertEquals("on", switches.getString("MessagePush"));
        // Turning push on saves "on" to the server and shows the period row.
        assertEquals(View.VISIBLE, period.getVisibility());

        CommonItem display = page.findViewById(R.id.device_main_message_display_item);
        click(display, R.id.common_item_switch);
        waitUntil(display::isSwitchSelected);
        assertEquals("on", switches.getString("HomePageAlarm"));

        click(page.getWindow().getDecorView(), R.id.me_settings_period_layout);
        // The period dialog is found by its tag, and its picker views are set directly.
        View dialog = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("PeriodSelectDialog")).getView();
        ((NumberPicker) dialog.findViewById(com.mm.android.devicemodule.R.id.begin_hour)).setValue(22);
        ((NumberPicker) dialog.findViewById(com.mm.android.devicemodule.R.id.end_hour)).setValue(7);
        ((NumberPicker) dialog.findViewById(com.mm.android.devicemodule.R.id.end_minute)).setValue(0);
        // A period from 22:00 to 07:00 crosses midnight; a new page shows the saved times in
        // two-digit form with the next-day marker.
        click(dialog, com.mm.android.devicemodule.R.id.time_select_confirm);

        NewMessagePushActivity again = Robolectric.buildActivity(NewMessagePushActivity.class).setup().get();
        assertEquals("22:00", ((TextView) again.findViewById(R.id.me_settings_time_begin)).getText().toString());
        assertEquals("07:00", ((TextView) again.findViewById(R.id.me_settings_time_end)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.me_settings_next_day).getVisibility());
    }

    @Test
    public void aFailedSwitchKeepsItsStateAndSaysWhy() throws Exception {
        NewMessagePushActivity page = open();
        // The server is stopped only after the page has loaded, so the load succeeds and the
        // switch request fails.
        cloud.stop();
        click(page.getWindow().getDecorView(), R.id.me_settings_msg_right_icon);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(page.isPushSelected());
        // The toast text ends with the error code in parentheses, here -1, and the switch keeps
        // its off state.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(-1)"));
    }
}
