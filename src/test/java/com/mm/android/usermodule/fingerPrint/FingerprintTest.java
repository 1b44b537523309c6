/*
 * Walks the fingerprint-login setup from the account safety screen under Robolectric. A shadowed
 * fingerprint sensor reports hardware and one enrolled finger. The guide screen's right button
 * opens the identify screen. There a failed touch must show the try-again hint, and a following
 * success must finish the screen and store true under the fingerprint preference. The CloudServer
 * started before the test is stopped after it.
 */
package com.mm.android.usermodule.fingerPrint;

import static com.mm.android.usermodule.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.account.AccountSafetyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.Shadows;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    private CloudServer cloud;

    @Before
    public void start() throws Exception {
        cloud = startCloud();
        logIn("demo1234");
    }

    @After
    public void stop() {
        cloud.stop();
    }

    @Test
    public void fingerprintLoginIsTurnedOnAfterAFailedTouchIsTriedAgain() throws Exception {
        // Shadow.extract gives Robolectric's fake sensor behind the app's FingerprintManager, so
        // the test decides whether hardware exists, how many fingers are enrolled and how each
        // touch turns out.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        AccountSafetyActivity safety = openAccountSafety();
        tapRow(safety, R.id.account_safety_fingerprint);
        FingerprintGuideActivity guide = started(FingerprintGuideActivity.class);
        assertEquals(guide.getString(R.string.user_fingerprint_do_you_open_fingerprint_login), text(guide.getWindow().getDecorView(), R.id.fingerprint_guide_tips));
        click(guide.getWindow().getDecorView(), R.id.fingerprint_guide_right);
        FingerprintIdentifyActivity identify = started(FingerprintIdentifyActivity.class);
        assertEquals(identify.getString(R.string.user_touch_login_please_verify_touch_id), text(top(identify), R.id.fingerprint_hint));
        sensor.authenticationFails();
        // Idling the main looper runs whatever the failure callback posted, so the hint is read
        // only after the screen has reacted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(identify.getString(R.string.user_account_safe_fingerprint_try_again), text(top(identify), R.id.fingerprint_hint));
        sensor.authenticationSucceeds();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Success must both end the identify screen and write the preference; the default of false
        // makes the second check fail if nothing was stored.
        assertTrue(identify.isFinishing());
        assertTrue(PreferenceHelper.getInstance(identify).getBoolean(FingerprintIdentifyActivity.preferenceKey(), false));
    }
}
