/*
 * Tests binding and changing an account's email, phone and password through UserChangeActivity and
 * SetPasswordActivity. Before each test a cloud server starts and user is set to the seeded user's
 * JSONObject from the cloud state. Tests edit it before logging in to set up each case: a blank
 * email, an existing phone, or no password. Because the later asserts read the same object after
 * the flow, it also shows what the cloud stored. Each flow moves through fragment pages with top
 * and next, enters the code the cloud recorded, and waits until the activity finishes with
 * RESULT_OK.
 */
package com.mm.android.usermodule.bind;

import static com.mm.android.usermodule.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mm.android.easy4ip.MainActivity;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.account.AccountSafetyActivity;
import com.mm.android.usermodule.account.SetPasswordActivity;
import com.mm.android.usermodule.login.LoginTest;
import com.mm.android.usermodule.login.UserLoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AccountChangeTest {
    private CloudServer cloud;
    /**
     * The cloud's own user entry. Edits to it change what the server answers, and reads after a
     * flow see the server's updates.
     */
    private JSONObject user;

    @Before
    public void start() throws Exception {
        cloud = startCloud();
        user = cloud.state.find("users", "account", "demo@example.com");
    }

    @After
    public void stop() {
        cloud.stop();
    }

    @Test
    public void emailIsBoundFromTheMainPagePromptWithItsCode() throws Exception {
        // A blank email makes the main page show a prompt after login. Its positive button opens
        // the bind page.
        user.put("email", "");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        LoginTest.logIn(login, "demo@example.com", "demo1234");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        // The positive button of every CommonDialog among the main page's fragments is tapped.
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommonDialog) {
                ((CommonDialog) fragment).getDialog().findViewById(R.id.dialog_positive).performClick();
            }
        }
        UserChangeActivity bind = started(UserChangeActivity.class);
        View first = top(bind);
        // With an invalid address, submit stays disabled even after the terms box is ticked. A
        // valid address then enables it.
        type(first, R.id.account_input, "not-an-address");
        click(first, R.id.protocol);
        assertFalse(first.findViewById(R.id.submit_button).isEnabled());
        type(first, R.id.account_input, "new@example.com");
        assertTrue(first.findViewById(R.id.submit_button).isEnabled());
        click(first, R.id.submit_button);
        View code = next(bind, first);
        type(code, R.id.valid_code, code(cloud, "new@example.com"));
        click(code, R.id.submit_button);
        waitUntil(bind::isFinishing);
        // The main page is destroyed so it does not outlive the test, because stop() only stops
        // the cloud.
        main.destroy();
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("new@example.com", user.getString("email"));
        // The logged-in user held in the app is updated too, not just the cloud record.
        assertEquals("new@example.com", UnifiedApi.getAccountProvider().getCurrentUser().getEmail());
    }

    @Test
    public void phoneIsChangedAfterTheOldOneIsVerified() throws Exception {
        // An existing phone makes the phone row open a change flow that first verifies the old
        // number.
        user.put("phone", "13800000001").put("areaCode", "86");
        logIn("demo1234");
        AccountSafetyActivity safety = openAccountSafety();
        tapRow(safety, R.id.account_safety_phone);
        UserChangeActivity change = started(UserChangeActivity.class);
        View verify = top(change);
        type(verify, R.id.valid_code, "0000000");
        click(verify, R.id.submit_button);
        waitUntil(() -> !text(verify, R.id.verify_error).isEmpty());
        // A wrong code shows the cloud's error text on the same page.
        assertEquals("wrong code", text(verify, R.id.verify_error));
        type(verify, R.id.valid_code, code(cloud, "13800000001"));
        click(verify, R.id.submit_button);
        View newPhone = next(change, verify);
        // Entering the current number is refused with a toast, and the page stays for another try.
        type(newPhone, R.id.account_input, "13800000001");
        click(newPhone, R.id.protocol);
        click(newPhone, R.id.submit_button);
        assertEquals(change.getString(R.string.user_account_info_the_same_phone_number), ShadowToast.getTextOfLatestToast());
        type(newPhone, R.id.account_input, "13800000002");
        click(newPhone, R.id.submit_button);
        View code = next(change, newPhone);
        type(code, R.id.valid_code, code(cloud, "13800000002"));
        click(code, R.id.submit_button);
        waitUntil(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("13800000002", user.getString("phone"));
    }

    @Test
    public void phoneIsBoundWithThePagesAreaCodeUnderTheTerms() throws Exception {
        // The seeded user has no phone here, so the phone row opens a bind flow without a verify
        // step.
        logIn("demo1234");
        tapRow(openAccountSafety(), R.id.account_safety_phone);
        UserChangeActivity bind = started(UserChangeActivity.class);
        View first = top(bind);
        Spanned terms = (Spanned) ((TextView) first.findViewById(R.id.protocol_text)).getText();
        assertEquals("I have read and agree to the Terms of Service & Privacy Policy", terms.toString());
        ClickableSpan[] links = terms.getSpans(0, terms.length(), ClickableSpan.class);
        // The terms text carries clickable spans, and the second one covers exactly "Privacy
        // Policy".
        assertEquals("Privacy Policy", terms.subSequence(terms.getSpanStart(links[1]), terms.getSpanEnd(links[1])).toString());
        // The page's default area code is "+1", and it is stored in the cloud as "1" without the
        // plus.
        assertEquals("+1", text(first, R.id.area_code));
        type(first, R.id.account_input, "2025550123");
        click(first, R.id.protocol);
        click(first, R.id.submit_button);
        View code = next(bind, first);
        type(code, R.id.valid_code, code(cloud, "2025550123"));
        click(code, R.id.submit_button);
        waitUntil(bind::isFinishing);
        assertEquals("2025550123", user.getString("phone"));
        assertEquals("1", user.getString("areaCode"));
    }

    @Test
    public void emailIsChangedAfterTheOldOneIsVerifiedAndThePhoneStays() throws Exception {
        // With a phone present, the email change first verifies the old email by code.
        user.put("phone", "13800000001").put("areaCode", "86");
        logIn("demo1234");
        tapRow(openAccountSafety(), R.id.account_safety_email);
        UserChangeActivity change = started(UserChangeActivity.class);
        View verify = top(change);
        type(verify, R.id.valid_code, code(cloud, "demo@example.com"));
        click(verify, R.id.submit_button);
        View newEmail = next(change, verify);
        // The new-email page offers a switch to the phone.
        assertEquals(change.getString(R.string.user_account_info_bind_phone_number), text(newEmail, R.id.change_verification_type));
        // Tapping the switch twice goes from email to phone and back to a fresh email page, and
        // each switch puts a new page on top.
        click(newEmail, R.id.change_verification_type);
        View phone = next(change, newEmail);
        click(phone, R.id.change_verification_type);
        View email = next(change, phone);
        type(email, R.id.account_input, "demo@example.com");
        click(email, R.id.protocol);
        click(email, R.id.submit_button);
        // Reusing the current email is refused with a toast before any code is sent.
        assertEquals(change.getString(R.string.user_account_info_the_same_email_address), ShadowToast.getTextOfLatestToast());
        type(email, R.id.account_input, "new@example.com");
        click(email, R.id.submit_button);
        View code = next(change, email);
        type(code, R.id.valid_code, code(cloud, "new@example.com"));
        click(code, R.id.submit_button);
        waitUntil(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("new@example.com", user.getString("email"));
        // Changing the email leaves the phone untouched.
        assertEquals("13800000001", user.getString("phone"));
    }

    @Test
    public void accountWithoutPasswordSetsOneWithItsCode() throws Exception {
        // Without a password, the password row opens SetPasswordActivity, which first checks a
        // code sent to the email.
        user.put("hasPwd", false);
        logIn("demo1234");
        AccountSafetyActivity safety = openAccountSafety();
        tapRow(safety, R.id.account_safety_password);
        SetPasswordActivity set = started(SetPasswordActivity.class);
        View verify = top(set);
        type(verify, R.id.valid_code, code(cloud, "demo@example.com"));
        click(verify, R.id.submit_button);
        View password = next(set, verify);
        type(password, R.id.password_input, "short");
        // "short" is refused, so submit stays disabled until a longer password is typed.
        assertFalse(password.findViewById(R.id.submit_button).isEnabled());
        type(password, R.id.password_input, "Newpass99");
        click(password, R.id.submit_button);
        waitUntil(set::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(UnifiedApi.getAccountProvider().getCurrentUser().isHasPwd());
        // A new login with the new password must succeed, and the login page finishing shows it
        // did.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        LoginTest.logIn(login, "demo@example.com", "Newpass99");
        assertTrue(login.isFinishing());
    }
}
