/*
 * Fingerprint view variant whose hint text asks the user to try again.
 */
package com.mm.android.usermodule.fingerPrint;

import com.mm.android.usermodule.R;

public class TryAgainFingerprintView extends BaseFingerprintView {
    @Override
    String getHintText() {
        return getResources().getString(R.string.user_account_safe_fingerprint_try_again);
    }
}
