/*
 * Tests the Me tab fragment against a local CloudServer. Before each test, logIn signs the demo
 * account in through the real login screen; after it, logOut ends the session and stops the
 * server, so every test has its own server and login. Each test hosts MeTabFragment in a bare
 * FragmentActivity, clicks entries and checks the intent each click records, and for support it
 * also checks the URL the opened page loads. entry finds cells in the two RecyclerView grids by
 * their visible label, so the checks follow string resources rather than positions.
 */
package com.mm.android.easy4ip.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.android.common.baseclass.BaseSingleFragmentActivity;
import com.mm.android.devicehomemodule.p_devicelist.DeviceListActivity;
import com.mm.android.easy4ip.R;
import com.mm.android.easy4ip.feedback.MyFeedbackViewFragment;
import com.mm.android.easy4ip.me.settings.mycloud.MyCloudWebViewActivity;
import com.mm.android.mobilecommon.jsbridge.BridgeWebView;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.account.AccountSafetyActivity;
import com.mm.android.usermodule.login.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MeTabFragmentTest {
    /**
     * A new server is started in logIn and stopped in logOut for every test.
     */
    private CloudServer cloud;

    @Before
    public void logIn() throws Exception {
        cloud = CloudServer.start();
        // The entryServer setting is written before the login activity is built, so the login
        // request goes to this server.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).put("entryServer", cloud.address());
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.mm.android.usermodule.R.id.user_login_account)).setText("demo@example.com");
        ((EditText) login.findViewById(com.mm.android.usermodule.R.id.user_login_password)).setText("demo1234");
        login.findViewById(com.mm.android.usermodule.R.id.user_login_button).performClick();
        // Login finishes asynchronously. The loop alternates idling the main looper with 20 ms
        // sleeps for up to 500 rounds, about 10 s, and the assertion after it fails if the screen
        // never finishes.
        for (int i = 0; i < 500 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(login.isFinishing());
        // Drops the intent that the successful login recorded on the application, so it does not
        // carry over into the tests.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void logOut() {
        // Logging out before the server stops leaves no session for the next test, which logs in
        // again in logIn.
        UnifiedApi.getAccountProvider().logout();
        cloud.stop();
    }

    /**
     * Only the grid's attached children are scanned, so a cell that is not laid out is not found.
     * Each child must hold a me_function_name TextView, labels must match exactly, and a label
     * with no match fails with an AssertionError that names it.
     */
    private static View entry(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = grid.getChildAt(i).findViewById(R.id.me_function_name);
            if (name.equals(cell.getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no entry " + name);
    }

    @Test
    public void entriesOpenTheirScreens() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously; the idle then runs work the fragment
        // posted to the main looper before its views are read.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeTabFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        TextView nickName = host.findViewById(R.id.me_nick_name);
        // A non-empty nick name shows that the tab was filled in for the logged-in account.
        assertTrue(nickName.getText().length() > 0);

        RecyclerView functions = host.findViewById(R.id.function_list_recyclerview);
        assertTrue(entry(functions, host.getString(R.string.me_local_file)).performClick());
        Intent localFiles = shadowOf(host).getNextStartedActivity();
        // Local files opens in BaseSingleFragmentActivity, and the fragment to show is named by
        // its CLASS_NAME extra, which the next assertion checks.
        assertEquals(BaseSingleFragmentActivity.class.getName(), localFiles.getComponent().getClassName());
        assertEquals("com.mm.android.easy4ip.me.localfile.LocalFileFragment",
                localFiles.getStringExtra(BaseSingleFragmentActivity.CLASS_NAME));

        assertTrue(entry(functions, host.getString(R.string.common_download_list)).performClick());
        Intent downloads = shadowOf(host).getNextStartedActivity();
        // Only the CLASS_NAME extra is checked for downloads.
        assertEquals("com.mm.android.playmodule.downloadmanager.ui.DownloadTaskFragment",
                downloads.getStringExtra(BaseSingleFragmentActivity.CLASS_NAME));
    }

    @Test
    public void deviceCenterWebPagesAccountAndSupportEntriesOpenTheirPages() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeTabFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView functions = host.findViewById(R.id.function_list_recyclerview);
        RecyclerView cloudFunctions = host.findViewById(R.id.cloud_function_list_recyclerview);

        assertTrue(entry(functions, host.getString(R.string.device_center)).performClick());
        assertEquals(DeviceListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Each pair is an entry label and a part its page URL must contain: an absolute address
        // for more services and a viewWeb path for each cloud page.
        String[][] pages = {{host.getString(R.string.me_more_services), "https://ifttt.com/"},
                {host.getString(R.string.device_setting_cloud_storage), "/viewWeb/myPlan?"},
                {host.getString(R.string.device_setting_ai_detection), "/viewWeb/aiDetection?"},
                {host.getString(R.string.me_moudle_order), "/viewWeb/myOrder?"}};
        for (String[] page : pages) {
            // more services (IFTTT) stands in the function grid, the rest in the cloud grid
            assertTrue(entry(page[1].startsWith("https") ? functions : cloudFunctions, page[0]).performClick());
            Intent web = shadowOf(host).getNextStartedActivity();
            assertEquals(MyCloudWebViewActivity.class.getName(), web.getComponent().getClassName());
            // contains is used because the cloud URLs carry a query after the path, so only the
            // fixed part is compared.
            assertTrue(web.getStringExtra("url").contains(page[1]));
            // All four pages must open with isTitleFollowHTML set; the default of false makes a
            // missing extra fail.
            assertTrue(web.getBooleanExtra("isTitleFollowHTML", false));
        }

        // Both the photo and the nick name open the account safety screen.
        for (int id : new int[]{R.id.me_user_photo, R.id.me_nick_name}) {
            assertTrue(host.findViewById(id).performClick());
            assertEquals(AccountSafetyActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(host.findViewById(R.id.me_support).performClick());
        Intent support = shadowOf(host).getNextStartedActivity();
        assertEquals(MyFeedbackViewFragment.class.getName(), support.getStringExtra(BaseSingleFragmentActivity.CLASS_NAME));
        // Building the activity from the support intent shows the feedback fragment; its
        // BridgeWebView is the first child of the webView frame.
        BaseSingleFragmentActivity page = Robolectric.buildActivity(BaseSingleFragmentActivity.class, support).setup().get();
        BridgeWebView webView = (BridgeWebView) ((FrameLayout) page.findViewById(com.mm.android.mobilecommon.R.id.webView)).getChildAt(0);
        // The support page must load exactly the URL the URL provider returns.
        assertEquals(UnifiedApi.getUrlProvider().getSupportUrl(), shadowOf(webView).getLastLoadedUrl());
    }
}
