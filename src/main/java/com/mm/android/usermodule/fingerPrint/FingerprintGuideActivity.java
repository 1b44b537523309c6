package com.mm.android.usermodule.fingerPrint;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.usermodule.R;

/**
 * A fingerprint prompt as FingerprintNavigator fills it (HELP_TO_ACT: icon, title, tips and the
 * two buttons; a button without text is hidden). The left button closes it; the right one closes
 * it too, after opening the phone's security settings for the "third" prompt, the fingerprint
 * check that turns fingerprint login on for the "first" and turning it off for "FORBIT_FINGERPRINT".
 */
public class FingerprintGuideActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_module_activity_fingerprint_guide);
        final Bundle help = getIntent().getBundleExtra("HELP_TO_ACT");
        ImageView icon = findViewById(R.id.fingerprint_guide_icon);
        if (help.getInt("commonIcon") != 0) {
            icon.setImageResource(help.getInt("commonIcon"));
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.fingerprint_guide_title)).setText(help.getString("commonTitle"));
        ((TextView) findViewById(R.id.fingerprint_guide_tips)).setText(help.getString("commonTips"));
        button(R.id.fingerprint_guide_left, help.getString("commonLeftBtnText")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button(R.id.fingerprint_guide_right, help.getString("commonRightBtnText")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("third".equals(help.getString("Flag"))) {
                    startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                } else if ("first".equals(help.getString("Flag"))) {
                    FingerprintNavigator.startFingerprintIdentify(FingerprintGuideActivity.this);
                } else if ("FORBIT_FINGERPRINT".equals(help.getString("Flag"))) {
                    PreferenceHelper.getInstance(FingerprintGuideActivity.this).putBoolean(FingerprintIdentifyActivity.preferenceKey(), false);
                }
                finish();
            }
        });
    }

    private Button button(int id, String text) {
        Button button = findViewById(id);
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return button;
    }
}
