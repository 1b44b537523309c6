/*
 * Fingerprint view variant whose hint text asks the user to verify their fingerprint.
 */
package com.mm.android.usermodule.fingerPrint;

import com.mm.android.usermodule.R;

public class VerifyFingerprintView extends BaseFingerprintView {

    @Override
    String getHintText() {

        return getResources().getString(R.string.user_touch_login_please_verify_touch_id);
    }
}
