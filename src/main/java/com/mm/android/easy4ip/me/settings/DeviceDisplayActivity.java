/*
 * Lets the user choose between a large and a small device-list layout and stores the choice for
 * the signed-in user. start puts a guide-page flag in the intent. registerActionReceiver reads
 * that flag to set up the title buttons, to show or hide the done button and tip, and to decide
 * when a choice is saved. Outside the guide page, each tap on a layout row saves at once; on the
 * guide page only the done button saves. Saving writes an int preference keyed by the user id and
 * posts an ApPairEvent of type DEVICE_MODE_CHANGED on the default EventBus.
 */
package com.mm.android.easy4ip.me.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mm.android.devicehomemodule.constract.DeviceMode;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.easy4ip.R;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.greenrobot.eventbus.EventBus;

public class DeviceDisplayActivity extends BaseFragmentActivity implements CommonTitle.TitleClickListener {

    private ImageView displayImage;
    /**
     * Read once from the intent extra; it is false when the extra is absent, which gives the
     * settings-style screen.
     */
    private boolean   isGuildPage;
    private LinearLayout bigViewLayout;
    private LinearLayout smallViewLayout;
    /**
     * Pass true from the guide flow and false from settings; the extra key must match the one read
     * in registerActionReceiver.
     */
    public static void start(Activity activity, boolean isGuildPage) {
        Intent intent = new Intent(activity, DeviceDisplayActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_IS_GUILD_PAGE", isGuildPage);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_display_layout);
        registerActionReceiver();
    }
    /**
     * Reads the launch flag, sets up the title and the done and tip views, wires both layout rows
     * and preselects the row that matches the stored mode. It must run after setContentView, since
     * every view lookup needs the inflated layout.
     */
    private void registerActionReceiver() {
        isGuildPage = getIntent().getBooleanExtra("INTENT_EXTRA_KEY_IS_GUILD_PAGE",false);
        CommonTitle mTitle = (CommonTitle) findViewById(R.id.device_display_title);
        if(isGuildPage){
            // On the guide page the title has only a right-hand text item and no back icon;
            // onTitleClick finishes for either item.
            mTitle.initView(0, R.string.splash_jump_icon, 0);
        } else {
            mTitle.initView(R.drawable.mobile_common_title_back, 0, 0);
        }
        mTitle.setVisibleBottom(View.GONE);
        mTitle.setOnTitleClickListener(this);
        displayImage = (ImageView)findViewById(R.id.device_display_image);

        if(isGuildPage){
            findViewById(R.id.device_display_done).setVisibility(View.VISIBLE);
            findViewById(R.id.device_display_switch_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.device_display_done).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // smallViewLayout is assigned later in this method, but the click can only
                    // fire after the method returns, so it is set by then. An unselected small row
                    // maps to the large mode.
                    saveDeviceMode(smallViewLayout.isSelected() ? DeviceMode.SMALL_DEVICE : DeviceMode.LARGE_DEVICE);
                    finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            findViewById(R.id.device_display_done).setVisibility(View.GONE);
            findViewById(R.id.device_display_switch_tip).setVisibility(View.GONE);
        }
        bigViewLayout = (LinearLayout) findViewById(R.id.big_view_layout);
        bigViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                displayImage.setImageResource(R.drawable.setting_pic_lphone);
                bigViewLayout.setSelected(true);
                smallViewLayout.setSelected(false);
                // On the guide page the choice is saved only when "done" is pressed
                if(!isGuildPage){
                    saveDeviceMode(DeviceMode.LARGE_DEVICE);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        smallViewLayout = (LinearLayout) findViewById(R.id.small_view_layout);
        smallViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                displayImage.setImageResource(R.drawable.setting_pic_sphone);
                bigViewLayout.setSelected(false);
                smallViewLayout.setSelected(true);
                if(!isGuildPage){
                    saveDeviceMode(DeviceMode.SMALL_DEVICE);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        long userId = UnifiedApi.getAccountProvider().getUserId();
        // The key is the mode key plus "_" plus the user id, so id 42 gives "<key>_42" and each
        // account keeps its own mode. Only a stored value equal to the small type selects the
        // small row; anything else falls back to large.
        if (PreferenceHelper.getInstance(this).getInt(DeviceHomeHelper.DEVICE_MODE_KEY + "_" + userId) == DeviceMode.SMALL_DEVICE.getDeviceModeType()) {
            smallViewLayout.setSelected(true);
            bigViewLayout.setSelected(false);
        }else{
            bigViewLayout.setSelected(true);
            smallViewLayout.setSelected(false);
        }
    }

    @Override
    public void onTitleClick(int id) {
        // Both title items close the screen without saving, so the stored mode is unchanged if the
        // user leaves the guide page this way.
        if (id == CommonTitle.ID_LEFT || id == CommonTitle.ID_RIGHT){
            finish();
        }
    }

    /**
     * Writes the mode's int type under the same per-user key that registerActionReceiver reads,
     * then posts the change event. If the two key formats differed, the preselection would not
     * match the saved value.
     */
    private void saveDeviceMode(DeviceMode deviceMode) {
        long userId = UnifiedApi.getAccountProvider().getUserId();
        PreferenceHelper.getInstance(this).putInt(DeviceHomeHelper.DEVICE_MODE_KEY + "_" + userId, deviceMode.getDeviceModeType());
        ApPairEvent ev = new ApPairEvent(ApPairEvent.DEVICE_MODE_CHANGED);
        EventBus.getDefault().post(ev);
    }

}
