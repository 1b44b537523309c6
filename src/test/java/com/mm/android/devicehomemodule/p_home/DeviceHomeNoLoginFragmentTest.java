/*
 * Shows the page a signed-out user gets, inside a bare FragmentActivity, and checks that its login
 * button starts UserLoginActivity. commitNow makes the fragment's view exist before the button is
 * looked up, and the launch is read from the hosting activity's shadow; no server is involved.
 */
package com.mm.android.devicehomemodule.p_home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.FragmentActivity;

import com.mm.android.devicehomemodule.R;
import com.mm.android.usermodule.login.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceHomeNoLoginFragmentTest {
    @Test
    public void theLoginButtonOpensTheLoginPage() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceHomeNoLoginFragment page = new DeviceHomeNoLoginFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.getView().findViewById(R.id.login_btn).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
