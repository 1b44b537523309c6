/*
 * Drives the app from its launcher intent. The first test checks that the splash screen hands off
 * to a four-page guide and that every page's login button opens the login screen. The other two
 * run StartProgram.launch against a local CloudServer, log in and check which screen follows and
 * which host the web pages use. StartProgram.cloud is static state shared with StartProgram, so
 * stopCloud clears it and any login after each test; the next test then starts logged out with no
 * server running.
 */
package com.mm.android.easy4ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.login.LoginTest;
import com.mm.android.usermodule.login.UserLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheFourGuidePagesAndEachLoginButtonOpensLogin() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Robolectric records started activities instead of launching them, so each next screen is
        // built by hand from the intent popped here.
        Intent guideIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        assertEquals(4, pager.getAdapter().getCount());

        int[] buttons = {R.id.guide_one_login, R.id.guide_two_login, R.id.guide_three_login, R.id.guide_four_login};
        for (int page = 0; page < 4; page++) {
            // Passing false switches pages without scrolling, and idling the main looper runs the
            // work the change queued before the page's button is looked up.
            pager.setCurrentItem(page, false);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // performClick returns true only when a click listener is set, so this also checks
            // that every page's button is wired.
            assertTrue(guide.findViewById(buttons[page]).performClick());
            Intent login = shadowOf(guide).getNextStartedActivity();
            assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        }
        // The guide has asked to finish by the end of the loop.
        assertTrue(guide.isFinishing());
    }

    @After
    public void stopCloud() {
        // logout is called only when an account is signed in, so the guide test, which never logs
        // in, skips it.
        if (UnifiedApi.getAccountProvider().isLoggedIn()) {
            UnifiedApi.getAccountProvider().logout();
        }
        // cloud stays null when a test never ran StartProgram.launch; setting it back to null
        // stops a later test in the same JVM from stopping a server that is already stopped.
        if (StartProgram.cloud != null) {
            StartProgram.cloud.stop();
            StartProgram.cloud = null;
        }
    }

    /** Runs the start, logs the demo account in from the guide page; answers the page it opens. */
    private static Intent startAndLogIn() throws Exception {
        Activity guide = StartProgram.launch();
        assertTrue(guide.findViewById(R.id.guide_one_login).performClick());
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        LoginTest.logIn(login, "demo@example.com", "demo1234");
        // The screen opened after login is recorded on the application's shadow, not the login
        // activity's, so that is where the intent is read.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theStartReachesTheCloudStandInAndTheDemoAccountLogsIn() throws Exception {
        assertEquals(MainActivity.class.getName(), startAndLogIn().getComponent().getClassName());
        assertTrue(UnifiedApi.getAccountProvider().isLoggedIn());
    }

    @Test
    public void webPagesOfTheStartAreOnThisMachine() throws Exception {
        startAndLogIn();
        // The order URL must be built on the web host that launch stored through
        // AppPrefs.saveServiceAddress, which is the CloudServer address, behind https.
        assertTrue(UnifiedApi.getUrlProvider().getOrderUrl().startsWith("https://" + StartProgram.cloud.address() + "/viewWeb/myOrder?"));
    }
}
