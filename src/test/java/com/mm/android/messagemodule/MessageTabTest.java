/*
 * Tests the Message tab against a local CloudServer: the list of the cloud's push messages, the
 * detail page a row opens, and the web page a message with a URL opens. Before each test the cloud
 * is started, the entry server preference is pointed at it, and the test logs in through the real
 * login screen. After each test it logs out and stops the cloud. The tab's fragment is hosted in a
 * plain FragmentActivity and the list is polled until its rows have loaded.
 */
package com.mm.android.messagemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mm.android.common.customview.CommonWebViewActivity;
import com.mm.android.messagemodule.ui.mvp.view.DetailActivity;
import com.mm.android.messagemodule.ui.mvp.view.MessageFragment;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;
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
public class MessageTabTest {
    private CloudServer cloud;

    @Before
    public void logIn() throws Exception {
        cloud = CloudServer.start();
        // The entry server has to be stored before the login screen is built, so that its requests
        // go to this cloud.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).put("entryServer", cloud.address());
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.mm.android.usermodule.R.id.user_login_account)).setText("demo@example.com");
        ((EditText) login.findViewById(com.mm.android.usermodule.R.id.user_login_password)).setText("demo1234");
        login.findViewById(com.mm.android.usermodule.R.id.user_login_button).performClick();
        // Polls for up to about 10 seconds (500 passes of 20 ms) until the login screen finishes
        // itself, which the test takes as a successful login.
        for (int i = 0; i < 500 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(login.isFinishing());
    }

    @After
    public void logOut() {
        // Logs out before stopping the cloud, so the next test's login starts from a signed-out
        // account.
        UnifiedApi.getAccountProvider().logout();
        cloud.stop();
    }

    /** The Message tab's list in host, once the cloud's three messages are in. */
    private static ListView openList(FragmentActivity host) throws InterruptedException {
        // commitNow adds the fragment synchronously, so its views can be looked up on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageFragment()).commitNow();
        // The pull-to-refresh view wraps the real ListView; getRefreshableView returns that inner
        // list, whose adapter includes the header row.
        ListView list = ((com.lorreno.pulltorefreshlistview.PullToRefreshListView) host.findViewById(R.id.message_list)).getRefreshableView();
        // Waits, up to about 6 seconds, for at least 4 rows (the header plus the three messages);
        // on a timeout it returns anyway and the caller's count assertion fails.
        for (int i = 0; i < 300 && list.getAdapter().getCount() < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return list;
    }

    @Test
    public void listShowsTheCloudsMessagesAndARowOpensItsDetail() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListView list = openList(host);
        assertEquals(3 + 1, list.getAdapter().getCount());

        // row 0 is the list's header; row 1 is the newest message
        list.performItemClick(null, 1, 0);
        // The detail page is started from the host activity, so its intent is read from the host's
        // shadow.
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        assertEquals("Cloud storage offer", ((TextView) page.findViewById(R.id.tv_content_title)).getText().toString());
        assertEquals("Try cloud storage free for 30 days.", ((TextView) page.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aMessagesWebPageIsTitledAsThePage() throws Exception {
        // Gives the first push message a URL before the list loads, so that row 1 is expected to
        // open a web page instead of the detail page.
        cloud.state.list("userPushMessages").getJSONObject(0).put("url", "https://cloud.example/offer.html");
        ListView list = openList(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        list.performItemClick(null, 1, 0);
        // The web page is started through the application context, so its intent is read from the
        // application's shadow and not from the host's.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, web).setup().get();
        WebView webView = page.findViewById(com.mm.android.common.R.id.common_webview);
        // Robolectric's WebView does not load pages, so the page's own WebViewClient is called
        // directly with a WebView whose getTitle returns a fixed title; the title bar is expected
        // to take that title.
        shadowOf(webView).getWebViewClient().onPageFinished(new WebView(page) {
            @Override
            public String getTitle() {
                return "Offer page";
            }
        }, "https://cloud.example/offer.html");
        assertEquals("Offer page", ((TextView) page.findViewById(com.mm.android.mobilecommon.R.id.title_center)).getText().toString());
    }
}
