package com.mm.android.devicemodule.devicemanager.p_smartcruise;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseActivity;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Timed cruise of a channel (device_id, channel_id): the switch by which the camera moves along
 * its presets on a schedule, read from and written to the device as its "timedCruise" ability
 * switch. The switch shows a state only once the device has told it.
 */
public class SmartCruiseActivity extends BaseActivity {
    private static final String ABILITY = "timedCruise";
    private String deviceId;
    private String channelId;
    private TextView cruiseSwitch;
    private View progressBar;
    private boolean enabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_cruise);
        deviceId = getIntent().getStringExtra("device_id");
        channelId = getIntent().getStringExtra("channel_id");
        CommonTitle title = findViewById(R.id.title);
        title.initView(R.drawable.common_image_nav_back, 0, R.string.device_manager_smart_cruise);
        title.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int id) {
                if (id == CommonTitle.ID_LEFT) {
                    finish();
                }
            }
        });
        cruiseSwitch = findViewById(R.id.smart_cruise_switch);
        progressBar = findViewById(R.id.progress_bar);
        cruiseSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean enable = !enabled;
                showLoading(true);
                UnifiedApi.getDeviceAbilityService().setAbilityStatus(deviceId, channelId, ABILITY, enable, reply(enable));
            }
        });
        showLoading(true);
        UnifiedApi.getDeviceAbilityService().getAbilityStatus(deviceId, channelId, ABILITY, reply(null));
    }

    /** The device's answer: the state it holds now (enable, or the one it reports), else a toast. */
    private MessageCallback reply(final Boolean enable) {
        return new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (isFinishing()) {
                    return;
                }
                showLoading(false);
                if (msg.what == 1) {
                    enabled = enable != null ? enable : (Boolean) msg.obj;
                    cruiseSwitch.setBackgroundResource(enabled ? R.drawable.switch_btn_on_selector : R.drawable.switch_btn_off_selector);
                } else if (enable != null) {
                    showToastRes(R.string.device_manager_operate_failed);
                } else {
                    // Without the device's state there is nothing to switch.
                    cruiseSwitch.setVisibility(View.GONE);
                    showToastRes(R.string.device_manager_load_failed);
                }
            }
        };
    }

    private void showLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        cruiseSwitch.setVisibility(loading ? View.GONE : View.VISIBLE);
    }
}
