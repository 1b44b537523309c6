/*
 * Drives sign-up and password reset from the login screen through UserVerificationActivity, whose
 * pages are reached with the top and next helpers. Each flow submits an account and password and
 * checks the toast for a broken rule. It then enters the code the code helper gets from the cloud
 * and expects the host to finish with RESULT_OK. The first two tests then prove the new or changed
 * password with LoginTest.logIn. A third test picks Germany from the country list and checks the
 * country stored with the new user.
 */
package com.mm.android.usermodule.register;

import static com.mm.android.usermodule.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mm.android.usermodule.R;
import com.mm.android.usermodule.login.LoginTest;
import com.mm.android.usermodule.login.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private CloudServer cloud;

    @Before
    public void start() throws Exception {
        cloud = startCloud();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /** Types the account and password on the first page and submits them once the terms are ticked. */
    private View submitAccount(UserVerificationActivity host, String account, String password, boolean terms) {
        // top gives the page the host shows now; the same view is returned so a caller can fix a
        // field and submit again after a rejected attempt.
        View page = top(host);
        type(page, R.id.account_input, account);
        type(page, R.id.password_input, password);
        // Passing false leaves the protocol box untouched, which the first test uses to get the
        // agree-to-terms toast.
        if (terms) {
            click(page, R.id.protocol);
        }
        click(page, R.id.submit_button);
        return page;
    }

    @Test
    public void registeringNeedsTheTermsAndTheSentCodeThenTheAccountLogsIn() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.user_login_register).performClick();
        UserVerificationActivity host = started(UserVerificationActivity.class);
        click(top(host), R.id.regiser_button);
        View first = submitAccount(host, "new@example.com", "Secret123", false);
        // The test waits until some toast exists before comparing its text, rather than reading it
        // right after the click.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(host.getString(R.string.user_account_register_agree_clauses), ShadowToast.getTextOfLatestToast());
        // Ticking the terms and submitting again from the same first page moves the host on to the
        // code page, which next returns.
        click(first, R.id.protocol);
        click(first, R.id.submit_button);
        View code = next(host, first);
        // A code the cloud did not send must put "wrong code" into the page's error text.
        type(code, R.id.valid_code, "0000000");
        click(code, R.id.submit_button);
        waitUntil(() -> !text(code, R.id.verify_error).isEmpty());
        assertEquals("wrong code", text(code, R.id.verify_error));
        type(code, R.id.valid_code, code(cloud, "new@example.com"));
        click(code, R.id.submit_button);
        waitUntil(host::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        // The host's result is handed to the login screen through its shadow, with the host's
        // intent and result intent; the login screen must then fill in the new account.
        shadowOf(login).receiveResult(host.getIntent(), Activity.RESULT_OK, shadowOf(host).getResultIntent());
        assertEquals("new@example.com", ((EditText) login.findViewById(R.id.user_login_account)).getText().toString());
        LoginTest.logIn(login, "new@example.com", "Secret123");
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSentCode() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.user_login_forget_password).performClick();
        UserVerificationActivity host = started(UserVerificationActivity.class);
        // Terms are left unticked here, and the only toast expected is the one asking for a
        // stronger password, set off by "short".
        View first = submitAccount(host, "demo@example.com", "short", false);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(host.getString(R.string.choose_stronger_password_tip), ShadowToast.getTextOfLatestToast());
        // Retyping on the same page replaces the weak password before submitting again.
        type(first, R.id.password_input, "Changed99");
        click(first, R.id.submit_button);
        View code = next(host, first);
        type(code, R.id.valid_code, code(cloud, "demo@example.com"));
        click(code, R.id.submit_button);
        waitUntil(host::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        // Logging in with the new password shows that the reset reached the cloud.
        LoginTest.logIn(login, "demo@example.com", "Changed99");
        assertTrue(login.isFinishing());
    }

    @Test
    public void countryPickedIsShownAndRegisteredIn() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.user_login_register).performClick();
        UserVerificationActivity host = started(UserVerificationActivity.class);
        View countryPage = top(host);
        click(countryPage, R.id.country_button_layout);
        CountryListActivity countries = started(CountryListActivity.class);
        ListView list = countries.findViewById(R.id.country_list);
        // The row index is taken as the index of "DE" in CountryUtils.getCountryCodes(), which
        // assumes the list shows countries in that order.
        int germany = Arrays.asList(com.mm.android.mobilecommon.utils.CountryUtils.getCountryCodes()).indexOf("DE");
        // performItemClick with a null view calls the list's item-click listener for that position
        // and id.
        list.performItemClick(null, germany, germany);
        assertTrue(countries.isFinishing());
        assertEquals("Germany", text(countryPage, R.id.country_name));
        click(countryPage, R.id.regiser_button);
        View code = next(host, submitAccount(host, "de@example.com", "Secret123", true));
        type(code, R.id.valid_code, code(cloud, "de@example.com"));
        click(code, R.id.submit_button);
        waitUntil(host::isFinishing);
        // Reading the users record back from the cloud's state shows the code "DE" was sent with
        // the registration and not only shown on the page.
        assertEquals("DE", cloud.state.find("users", "account", "de@example.com").getString("country"));
    }
}
