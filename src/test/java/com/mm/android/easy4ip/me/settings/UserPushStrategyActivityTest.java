/*
 * Checks the push channel page. It starts with its default channel chosen and the save button
 * disabled. Choosing the other channel's row enables saving, and saving closes the page and turns
 * the PushHelper flag for the default channel off. A newly built page then shows the other row
 * chosen.
 */
package com.mm.android.easy4ip.me.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mm.android.easy4ip.R;
import com.mm.android.mobilecommon.push.PushHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserPushStrategyActivityTest {
    @Test
    public void aChangedChannelIsSavedAndShownNextTime() {
        UserPushStrategyActivity page = Robolectric.buildActivity(UserPushStrategyActivity.class).setup().get();
        assertTrue(page.isGoogleSelected());
        // Saving stays disabled until the choice differs from what the page opened with.
        assertFalse(page.findViewById(R.id.title_right_image).isEnabled());

        page.findViewById(R.id.rl_huawei_push).performClick();
        assertTrue(page.findViewById(R.id.title_right_image).isEnabled());
        page.findViewById(R.id.title_right_image).performClick();
        assertTrue(page.isFinishing());
        assertFalse(PushHelper.isGooglePushEnabled(page));

        UserPushStrategyActivity again = Robolectric.buildActivity(UserPushStrategyActivity.class).setup().get();
        assertTrue(again.findViewById(R.id.rl_huawei_push).isSelected());
    }
}
