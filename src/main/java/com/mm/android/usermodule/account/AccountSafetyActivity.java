/*
 * Shows the current user's account safety rows and routes each tap. An empty phone or e-mail opens
 * UserChangeActivity to bind one. A filled one, the password row and the export row first send a
 * code through the account provider in sendCode, and open the next page only on success. The
 * labels are rebuilt in onResume from getCurrentUser, and fingerprint state comes from a per-user
 * preference read by fingerprintLogin.
 */
package com.mm.android.usermodule.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.entity.user.UniUserInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.bind.UserChangeActivity;
import com.mm.android.usermodule.fingerPrint.FingerprintIdentifyActivity;
import com.mm.android.usermodule.fingerPrint.FingerprintNavigator;
import com.mm.android.usermodule.helper.RequestCodeHelper;

/**
 * Account safety: the account's phone number and e-mail address (bind one, or change it after a
 * code to it), a password for an account without one, fingerprint login, exporting the account's
 * data, cancelling devices and deleting the account.
 */
public class AccountSafetyActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Channel values that RequestCodeHelper.getRequestCode combines with an operation number into
     * the request code, which the next page reads as USER_VERIFICATION_TYPE.
     */
    private static final int PHONE = 0;
    private static final int EMAIL = 1 << 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_module_activity_account_safety);
        CommonTitle title = findViewById(R.id.title);
        title.initView(R.drawable.user_module_title_back, 0, R.string.user_account_safety);
        title.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int position) {
                if (position == CommonTitle.ID_LEFT) {
                    finish();
                }
            }
        });
        for (int id : new int[]{R.id.account_safety_phone, R.id.account_safety_email, R.id.account_safety_password,
                R.id.account_safety_fingerprint, R.id.account_safety_export, R.id.account_safety_cancel_devices, R.id.account_safety_cancellation}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once in onCreate, so a phone, e-mail or password set on
        // a page opened from here shows when the user comes back.
        UniUserInfo user = UnifiedApi.getAccountProvider().getCurrentUser();
        ((TextView) findViewById(R.id.account_safety_phone)).setText(TextUtils.isEmpty(user.getPhone())
                ? getString(R.string.user_account_info_bind_phone_number)
                : getString(R.string.user_account_safety_phone, CryptoUtils.maskPhone(user.getPhone(), user.getAreaCode())));
        ((TextView) findViewById(R.id.account_safety_email)).setText(TextUtils.isEmpty(user.getEmail())
                ? getString(R.string.user_account_info_bind_email_address)
                : getString(R.string.user_account_safety_email, CryptoUtils.maskEmail(user.getEmail())));
        // The password row is offered only to an account without a password, so the ResetPassword
        // path in onClick is reachable only then.
        findViewById(R.id.account_safety_password).setVisibility(user.isHasPwd() ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.account_safety_fingerprint)).setText(fingerprintLogin()
                ? R.string.user_account_safety_fingerprint_on : R.string.user_account_safety_fingerprint_off);
    }

    /**
     * False when the preference was never written, so fingerprint login counts as off by default.
     */
    private boolean fingerprintLogin() {
        return PreferenceHelper.getInstance(this).getBoolean(FingerprintIdentifyActivity.preferenceKey(), false);
    }

    @Override
    public void onClick(View v) {
        UniUserInfo user = UnifiedApi.getAccountProvider().getCurrentUser();
        int id = v.getId();
        if (id == R.id.account_safety_phone) {
            if (TextUtils.isEmpty(user.getPhone())) {
                // Nothing to verify yet, so UserChangeActivity opens with operation 2 and no
                // account; 2 is one of the operations it starts on its typing step.
                UserChangeActivity.start(this, RequestCodeHelper.getRequestCode(PHONE, 2), 1);
            } else {
                // An existing number is changed only after a code is sent to it, so sendCode runs
                // first and opens the next page only on success.
                sendCode(UniAccountUniversalInfo.createChangePhoneInfo(user, UniAccountUniversalInfo.Usage.ChangeAccount), PHONE, 6);
            }
        } else if (id == R.id.account_safety_email) {
            if (TextUtils.isEmpty(user.getEmail())) {
                UserChangeActivity.start(this, RequestCodeHelper.getRequestCode(EMAIL, 3), 1);
            } else {
                sendCode(UniAccountUniversalInfo.createChangeEmailInfo(user.getEmail(), UniAccountUniversalInfo.Usage.ChangeAccount), EMAIL, 6);
            }
        } else if (id == R.id.account_safety_password || id == R.id.account_safety_export) {
            // Both rows verify the account the same way and differ only in usage and operation
            // number; the phone is preferred, and the e-mail is used when no phone is bound.
            UniAccountUniversalInfo.Usage usage = id == R.id.account_safety_password ? UniAccountUniversalInfo.Usage.ResetPassword : UniAccountUniversalInfo.Usage.ExportAccountInfo;
            int operation = id == R.id.account_safety_password ? 11 : 10;
            if (!TextUtils.isEmpty(user.getPhone())) {
                sendCode(UniAccountUniversalInfo.createChangePhoneInfo(user, usage), PHONE, operation);
            } else {
                sendCode(UniAccountUniversalInfo.createChangeEmailInfo(user.getEmail(), usage), EMAIL, operation);
            }
        } else if (id == R.id.account_safety_fingerprint) {
            // The prompt depends on the current state: when on, the FORBIT_FINGERPRINT prompt,
            // whose right button turns it off; when off, the first prompt, whose right button
            // starts the fingerprint check.
            FingerprintNavigator.startFingerprintGuide(this, fingerprintLogin() ? "FORBIT_FINGERPRINT" : "first");
        } else if (id == R.id.account_safety_cancel_devices) {
            startActivity(new Intent(this, CancelDevicesActivity.class));
        } else if (id == R.id.account_safety_cancellation) {
            startActivity(new Intent(this, AccountCancellationActivity.class));
        }
    }

    /** Sends a code to the account, then opens the page where it is typed (a password's own host). */
    private void sendCode(final UniAccountUniversalInfo account, final int channel, final int operation) {
        showProgress(R.layout.user_module_common_progressdialog_layout);
        UnifiedApi.getAccountProvider().sendValidCode(account, new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                dismissProgress();
                // Example: the password row of a user with a phone arrives here with PHONE and 11.
                int type = RequestCodeHelper.getRequestCode(channel, operation);
                if (msg.what != 1) {
                    // Any result other than 1 is a failure whose obj is taken as a
                    // BusinessException and shown as a toast; no page opens.
                    showToastText(ErrorCodeUtils.getErrorMessage((BusinessException) msg.obj, AccountSafetyActivity.this));
                } else if (operation == 11) {
                    // Operation 11 goes to SetPasswordActivity with the same two extras that
                    // UserChangeActivity reads; every other operation goes to UserChangeActivity
                    // with the account whose code was just sent.
                    Intent intent = new Intent(AccountSafetyActivity.this, SetPasswordActivity.class);
                    intent.putExtra("USER_VERIFICATION_TYPE", type);
                    intent.putExtra("USER_VERIFICATION_PARAMETER", account);
                    startActivityForResult(intent, 1);
                } else {
                    UserChangeActivity.start(AccountSafetyActivity.this, type, account, 1);
                }
            }
        });
    }
}
