/*
 * Picks one settings sub page from the intent's extras and shows it as the activity's only
 * fragment. onCreate reads the DEVICE_SETTING_SUB_PAGE_TYPE string. createPage maps that string to
 * a fragment built from the matching extra: a DHDevice, a DHChannel, a DHAp, or the whole Bundle.
 * The fragment goes into the R.id.comment container. An unknown type or missing extras closes the
 * activity at once. onBackPressed finds the page again by that container id, so both methods rely
 * on it being the one place the page lives.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceFragment;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * Hosts the settings sub page that the extra DEVICE_SETTING_SUB_PAGE_TYPE names (SUB_PAGE_*),
 * with the other extras as its arguments; the back key goes to the page first
 * (its onBackPressed, or its isBackPressBlocked, such as an unsaved place's confirmation).
 */
public class CommonSubPageActivity extends BaseFragmentActivity {
    public static final String SUB_PAGE_DEVICE_LOG = "SUB_PAGE_DEVICE_LOG";
    /** A channel's batteries (DeviceElectricFragment, DHCHANNEL_INFO) and a device's SIM card (DeviceCarrierFragment, DHDEVICE_INFO). */
    public static final String SUB_PAGE_ELECTRIC = "SUB_PAGE_ELECTRIC";
    public static final String SUB_PAGE_CARRIER = "SUB_PAGE_CARRIER";
    /** A device's voice interaction (SpeechInteractionFragment, device_id). */
    public static final String SUB_PAGE_VOICE_INTERACTION = "SUB_PAGE_VOICE_INTERACTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Bundle extras = getIntent().getExtras();
        // Missing extras skip createPage, so a launch without extras and an unknown type both
        // leave page null.
        Fragment page = extras == null ? null : createPage(extras.getString("DEVICE_SETTING_SUB_PAGE_TYPE"), extras);
        if (page == null) {
            // With no page there is nothing to show, so the activity closes right after it is
            // created.
            finish();
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.comment, page).commit();
        }
    }

    /**
     * Returns the fragment for type, or null for any type not listed here. A null type also gives
     * null, because each check calls equals on the constant. Each case casts the Serializable
     * under its key: a wrong object type under DHDEVICE_INFO, DHCHANNEL_INFO or DHAP_INFO throws
     * ClassCastException, and an absent key gives null.
     */
    private Fragment createPage(String type, Bundle extras) {
        if (SUB_PAGE_DEVICE_LOG.equals(type)) {
            // DEVICE_LOG_ENABLE falls back to -1 when the extra is absent.
            return DeviceLogFragment.newInstance((DHDevice) extras.getSerializable("DHDEVICE_INFO"), extras.getInt("DEVICE_LOG_ENABLE", -1));
        }
        if ("SUB_PAGE_LOCAL_ALARM".equals(type)) {
            return LocalAlarmFragment.newInstance((DHDevice) extras.getSerializable("DHDEVICE_INFO"));
        }
        if ("SUB_PAGE_SMART_LOCATE".equals(type)) {
            return SmartLocateFragment.newInstance((DHChannel) extras.getSerializable("DHCHANNEL_INFO"));
        }
        if (SUB_PAGE_ELECTRIC.equals(type)) {
            return DeviceElectricFragment.newInstance((DHChannel) extras.getSerializable("DHCHANNEL_INFO"));
        }
        if ("SUB_PAGE_SCENE_MODE_SETTING".equals(type)) {
            return SceneModeSettingFragment.newInstance((DHDevice) extras.getSerializable("DHDEVICE_INFO"));
        }
        if ("SUB_PAGE_HOVERING_ALARM".equals(type)) {
            return HoveringAlarmFragment.newInstance((DHChannel) extras.getSerializable("DHCHANNEL_INFO"));
        }
        if ("SUB_PAGE_BRIGHTNESS_SETTING".equals(type)) {
            return WhiteLightSettingFragment.newInstance((DHChannel) extras.getSerializable("DHCHANNEL_INFO"));
        }
        if ("SUB_PAGE_SEARCH_LIGHT_SETTING".equals(type)) {
            return SearchLightSettingFragment.newInstance((DHDevice) extras.getSerializable("DHDEVICE_INFO"));
        }
        if ("SUB_PAGE_LINKAGE_SCOUT_SIREN".equals(type)) {
            return LinkageScoutSirenFragment.newInstance((DHAp) extras.getSerializable("DHAP_INFO"));
        }
        if ("SUB_PAGE_AI_HUMAN_CAR".equals(type)) {
            return com.mm.android.devicemodule.devicemanager.p_setting.DeviceSettingSubPageAIHumanCarFragment.newInstance((DHChannel) extras.getSerializable("DHCHANNEL_INFO"));
        }
        if (SUB_PAGE_CARRIER.equals(type)) {
            // CARRIER_SIGNAL_VALUE is passed on as a String and is null when the extra is absent.
            return DeviceCarrierFragment.newInstance((DHDevice) extras.getSerializable("DHDEVICE_INFO"), extras.getString("CARRIER_SIGNAL_VALUE"));
        }
        if (SUB_PAGE_VOICE_INTERACTION.equals(type)) {
            Fragment page = new com.mm.android.devicemodule.devicemanager.p_voiceinteraction.SpeechInteractionFragment<>();
            // This page gets every extra as its arguments, so the caller's device_id extra reaches
            // it unchanged.
            page.setArguments(extras);
            return page;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // The page is looked up by container id rather than kept in a field, so it is also found
        // after a recreate.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.comment);
        // && binds tighter than ||. A BaseDeviceFragment that handles the key stops here;
        // otherwise a BaseFragment that blocks the key stops here. Any other page, or no page,
        // falls through to the default. With no back stack added, the default closes the activity.
        if (page instanceof BaseDeviceFragment && ((BaseDeviceFragment) page).onBackPressed()
                || page instanceof BaseFragment && ((BaseFragment) page).isBackPressBlocked()) {
            return;
        }
        super.onBackPressed();
    }
}
