/*
 * Checks the device display page. The big layout is selected by default. A click on the small
 * layout stores the small mode under a key for the current user and posts a DEVICE_MODE_CHANGED
 * event. A newly built page then reads the stored choice back.
 */
package com.mm.android.easy4ip.me.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mm.android.devicehomemodule.constract.DeviceMode;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.easy4ip.R;
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceDisplayActivityTest {
    /**
     * Holds the code of every BaseEvent that the default EventBus delivered while the test was
     * registered.
     */
    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(BaseEvent event) {
        posted.add(event.getCode());
    }

    @Test
    public void theChosenModeIsKeptForTheUserAndShownNextTime() {
        // Registration happens before the click. A @Subscribe method with the default thread mode
        // receives the event on the posting thread, so posted is filled before the assertion reads
        // it.
        EventBus.getDefault().register(this);
        DeviceDisplayActivity page = Robolectric.buildActivity(DeviceDisplayActivity.class).setup().get();
        assertTrue(page.findViewById(R.id.big_view_layout).isSelected());

        page.findViewById(R.id.small_view_layout).performClick();
        // The key is the mode key, an underscore and the user id, so each account keeps its own
        // choice.
        String key = DeviceHomeHelper.DEVICE_MODE_KEY + "_" + UnifiedApi.getAccountProvider().getUserId();
        assertEquals(DeviceMode.SMALL_DEVICE.getDeviceModeType(), PreferenceHelper.getInstance(page).getInt(key));
        assertTrue(posted.contains(ApPairEvent.DEVICE_MODE_CHANGED));
        EventBus.getDefault().unregister(this);

        // Only the stored preference carries over to this new page, so the selection it shows
        // comes from the saved value.
        DeviceDisplayActivity again = Robolectric.buildActivity(DeviceDisplayActivity.class).setup().get();
        assertTrue(again.findViewById(R.id.small_view_layout).isSelected());
        assertFalse(again.findViewById(R.id.big_view_layout).isSelected());
    }
}
