package com.mm.android.usermodule.fingerPrint;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.eventbus.event.user.UiActionEvent;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The fingerprint check that turns fingerprint login on: asks for a touch of the sensor
 * (VerifyFingerprintView), again after a finger that does not match (TryAgainFingerprintView).
 * A match turns it on for the account (FINGERPRINT_LOGIN) and has the main page tell where to turn
 * it off; too many tries end with the too-many-attempts prompt. Without a fingerprint set up on
 * the phone, the prompt to add one is shown instead.
 */
public class FingerprintIdentifyActivity extends BaseFragmentActivity {
    private CancellationSignal cancel;

    /** The preference that holds whether the account logs in by fingerprint. */
    public static String preferenceKey() {
        return "FINGERPRINT_LOGIN_" + UnifiedApi.getAccountProvider().getUserId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_module_activity_fingerprint_identify);
        findViewById(R.id.fingerprint_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        show(new VerifyFingerprintView());
    }

    private void show(Fragment prompt) {
        getSupportFragmentManager().beginTransaction().replace(R.id.comment, prompt).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FingerprintManager manager = getSystemService(FingerprintManager.class);
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            FingerprintNavigator.startFingerprintGuide(this, "third");
            finish();
            return;
        }
        cancel = new CancellationSignal();
        manager.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                PreferenceHelper.getInstance(FingerprintIdentifyActivity.this).putBoolean(preferenceKey(), true);
                EventBus.getDefault().post(new UiActionEvent(UiActionEvent.SHOW_SECOND_FINGERPRINT));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                show(new TryAgainFingerprintView());
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                    FingerprintNavigator.startFingerprintGuide(FingerprintIdentifyActivity.this, "UP_TO_MAXIXUM_WRONG_TIMES");
                    finish();
                }
            }
        }, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cancel != null) {
            cancel.cancel();
            cancel = null;
        }
    }
}
