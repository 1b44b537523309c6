/*
 * Checks the login screen under Robolectric against a local CloudServer, whose address is written
 * to the entryServer preference before each test. The shared logIn helper fills both fields, taps
 * the button and polls until an error shows or the screen finishes. The tests use it to cover the
 * empty-account, empty-password and wrong-password errors. They also cover a good login that opens
 * the main activity, marks the provider logged in as user 10001 and lists the account on the next
 * login screen. RegisterTest reuses the same helper.
 */
package com.mm.android.usermodule.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudServer.start();
        // The cloud's address goes into the entryServer preference before any test builds the
        // login screen.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).put("entryServer", cloud.address());
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Types the account and password, taps log in and waits until the screen shows an answer. */
    public static void logIn(UserLoginActivity login, String account, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.user_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.user_login_password)).setText(password);
        TextView error = login.findViewById(R.id.user_login_error);
        // Clearing the error first makes the loop below wait for a new answer; without it, the
        // message from an earlier call (the first test calls this three times) would end the wait
        // at once.
        error.setText("");
        login.findViewById(R.id.user_login_button).performClick();
        // Up to 500 rounds, each idling the main looper and then sleeping 20 ms so work off the
        // main thread can finish, about ten seconds in all; it stops early once an error text
        // appears or the screen is finishing, and running out of rounds returns silently, leaving
        // the assertions to fail.
        for (int i = 0; i < 500 && error.getText().length() == 0 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void emptyFieldsAndWrongPasswordShowTheirErrors() throws Exception {
        // setup() drives the activity through create, start and resume, so its views can be looked
        // up straight away.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        TextView error = login.findViewById(R.id.user_login_error);
        logIn(login, "", "demo1234");
        assertEquals(login.getString(R.string.user_login_account_empty), error.getText().toString());
        logIn(login, "demo@example.com", "");
        assertEquals(login.getString(R.string.user_login_password_empty), error.getText().toString());
        logIn(login, "demo@example.com", "wrong");
        assertEquals(login.getString(R.string.user_login_wrong_password), error.getText().toString());
        assertTrue(!UnifiedApi.getAccountProvider().isLoggedIn());
    }

    @Test
    public void goodPasswordLogsInAndOpensTheMainPage() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        logIn(login, "demo@example.com", "demo1234");
        assertTrue(login.isFinishing());
        // getNextStartedActivity hands back the intent recorded when the login screen started the
        // next activity; only its class name is checked.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.mm.android.easy4ip.MainActivity", main.getComponent().getClassName());
        assertTrue(UnifiedApi.getAccountProvider().isLoggedIn());
        assertEquals(10001, UnifiedApi.getAccountProvider().getUserId());
        // the account is offered next time
        login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        assertEquals(1, ((ListView) login.findViewById(R.id.user_login_history)).getAdapter().getCount());
    }
}
