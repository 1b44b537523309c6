/*
 * Country code editor. The field starts with the code passed in, and Save sends the normalized
 * text to the account provider. The reply arrives at a main-thread Handler, which either closes
 * the page with RESULT_OK or shows the error code under the field.
 */
package com.mm.android.easy4ip.me.myprofile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import com.mm.android.easy4ip.R;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Sets the account's country (its code, e.g. "US", given in ACCOUNT_COUNTRY_CODE to start with);
 * the result is RESULT_OK once the cloud took it.
 */
public class ModifyCountryActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_country);
        final EditText code = findViewById(R.id.modify_country_code);
        final TextView error = findViewById(R.id.modify_country_error);
        code.setText(getIntent().getStringExtra("ACCOUNT_COUNTRY_CODE"));
        findViewById(R.id.modify_country_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed and upper-cased with the root locale so the result does not depend on
                // the device language; " us " becomes "US".
                String country = code.getText().toString().trim().toUpperCase(Locale.ROOT);
                // Blank input never reaches the cloud; the error text is shown instead.
                if (TextUtils.isEmpty(country)) {
                    error.setText(R.string.modify_country_empty);
                    return;
                }
                UnifiedApi.getAccountProvider().changeCountry(country, new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // A what of 1 is the success reply. Any other reply is expected to carry a
                        // BusinessException in obj, and its errorCode is formatted into the
                        // message.
                        if (msg.what == 1) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            error.setText(getString(R.string.modify_country_failed, ((BusinessException) msg.obj).errorCode));
                        }
                    }
                });
            }
        });
    }
}
