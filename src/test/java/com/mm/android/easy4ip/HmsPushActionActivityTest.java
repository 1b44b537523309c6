/*
 * Checks HmsPushActionActivity, which reads a JSON push payload from its customize extra and
 * finishes at once, forwarding an alarm it can read to MainActivity. The alarm test builds that
 * main page from the forwarded intent and scans every activity it starts for the alarm message it
 * opens. Each test starts with a logged in account and an empty queue of started activities.
 */
package com.mm.android.easy4ip;

import static com.mm.android.usermodule.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;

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
public class HmsPushActionActivityTest {
    private CloudServer cloud;
    private ActivityController<MainActivity> main;

    @Before
    public void start() throws Exception {
        cloud = startCloud();
        logIn("demo1234");
        // Clears the activities started during login, so the next started activity is the one the
        // push causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void stop() {
        // Only the alarm test sets main, so the other test has nothing to destroy.
        if (main != null) {
            main.destroy();
        }
        cloud.stop();
    }

    private static HmsPushActionActivity tap(String payload) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HmsPushActionActivity.class).putExtra("customize", payload);
        return Robolectric.buildActivity(HmsPushActionActivity.class, intent).setup().get();
    }

    @Test
    public void aTappedAlarmStartsTheMainPageWhichOpensIt() throws Exception {
        // The opened message is later checked against the id 9 and the deviceId in this payload.
        HmsPushActionActivity push = tap("{\"msgType\":\"AlarmMessage\",\"id\":9,\"deviceId\":\"4K0A1B2PAZ00001\",\"childId\":\"0\",\"alarmMessageType\":\"human\"}");
        assertTrue(push.isFinishing());
        Intent toMain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        UniAlarmMessageInfo opened = null;
        // Drains every queued started activity; the last one carrying MESSAGE_INFO is kept, and if
        // none does, opened stays null and the next assert throws.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.hasExtra("MESSAGE_INFO")) {
                opened = (UniAlarmMessageInfo) next.getSerializableExtra("MESSAGE_INFO");
            }
        }
        assertEquals("4K0A1B2PAZ00001", opened.getDeviceId());
        assertEquals(9, opened.getId());
    }

    @Test
    public void anUnreadablePayloadOpensNothing() {
        // An empty payload still finishes the page, but it starts nothing.
        assertTrue(tap("").isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
