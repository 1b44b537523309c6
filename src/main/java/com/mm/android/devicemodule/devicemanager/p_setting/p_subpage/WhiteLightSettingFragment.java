/*
 * Shows and edits two settings of one device channel: the linkage white-light switch and, for
 * devices without the WLV2 or ChnWhiteLight abilities, a four-step brightness level. The channel
 * comes from the arguments; onCreate closes the page when it is missing and otherwise creates the
 * ContactModel used to read and write gears. initViews starts the switch query at once and the
 * gear query 100 ms later. Each request reports back through a MessageCallback where a what of 1
 * means success. The picked brightness is compared with the loaded one to enable Save, and a
 * successful save finishes the activity.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragment;
import com.mm.android.devicemodule.devicemanager.helper.InterfaceConstant;
import com.mm.android.devicemodule.devicemanager.model.ContactModel;
import com.mm.android.devicemodule.devicemanager.model.DeviceAlarmModel;
import com.mm.android.devicemodule.devicemanager.views.GearView;
import com.mm.android.devicemodule.devicemanager.views.GearViewIndicator;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.GearInfo;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.widget.CommonItem;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

public class WhiteLightSettingFragment extends BaseManagerFragment implements View.OnClickListener, CommonItem.OnSwitchClickListener, CommonTitle.TitleClickListener {
    protected CommonItem switchItem;
    protected DeviceAlarmModel model;
    protected ProgressBar loadingBar;
    /**
     * Kept in fields so that a later save and onDestroyView can cancel a reply that is still
     * pending.
     */
    protected MessageCallback switchLoadHandler;
    protected MessageCallback switchSaveHandler;
    private CommonTitle titleBar;
    private GearView gearView;
    private ImageView brightnessImage;
    private View brightnessLayout;
    private TextView reloadButton;
    /**
     * Brightness as a percent: 25, 50, 75 or 100 after a gear tap, or the raw device value after a
     * load; originalBrightness holds the last loaded or saved value.
     */
    private int brightness;
    private int originalBrightness;
    private DHChannel channel;

    /**
     * The channel is stored under the same key that onCreate reads back, so both places must use
     * the same key.
     */
    public static WhiteLightSettingFragment newInstance(DHChannel channel) {
        WhiteLightSettingFragment alarmWhiteFragment = new WhiteLightSettingFragment();
        Bundle args = new Bundle();
        args.putSerializable("DHCHANNEL_INFO", channel);
        alarmWhiteFragment.setArguments(args);
        return alarmWhiteFragment;
    }

    @Override
    protected void initViews(View persistView) {
        // Relies on createAnchorView having already set titleBar (used below) and on channel being
        // non-null, since loadSwitchState reads its device id.
        loadingBar = (ProgressBar) persistView.findViewById(R.id.light_brightness_loading);
        switchItem = (CommonItem) persistView.findViewById(R.id.linkage_white_light_switch);
        switchItem.setTitle(R.string.device_manager_alarm_white);
        switchItem.setSubVisible(false);
        switchItem.setOnSwitchClickListener(this);
        // The switch query runs on its own and does not wait for the gear views or for the gear
        // query.
        loadSwitchState();
        gearView = (GearView) persistView.findViewById(R.id.gear_view);
        brightnessLayout = persistView.findViewById(R.id.light_brightness_layout);
        reloadButton = (TextView) persistView.findViewById(R.id.reload_btn);
        brightnessImage = (ImageView) persistView.findViewById(R.id.light_brightness_image);
        // Gear controls stay hidden until gearLoadHandler gets a value; the reload button appears
        // only after a failed or empty load.
        brightnessImage.setVisibility(View.GONE);
        gearView.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
        // Label index p stands for gear p+1, and tapping it gives brightness (p+1)*25.
        List<String> gearViewItems = new ArrayList<>();
        gearViewItems.add("1(MIN)");
        gearViewItems.add("2");
        gearViewItems.add("3");
        gearViewItems.add("4(MAX)");
        gearView.setData(gearViewItems);
        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        gearView.setPadding(margin);
        reloadButton.setOnClickListener(this);
        // Save stays disabled until the user picks a level that differs from the loaded one.
        titleBar.setTitleEnabled(false, CommonTitle.ID_RIGHT);
        gearView.setOnItemClickListener(new GearViewIndicator.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // each gear step stands for 25% brightness
                brightness = (position + 1) * 25;
                // For example, position 2 gives 75, which maps to gear 3 and the third image; Save
                // is enabled if 75 differs from originalBrightness.
                updateBrightnessImage(brightnessToGear(brightness));
                titleBar.setTitleEnabled(brightness != originalBrightness, CommonTitle.ID_RIGHT);
            }
        });
        // Deferred by 100 ms; the isFragmentAlive check stops views from being touched if the
        // fragment is gone by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WhiteLightSettingFragment.this.isFragmentAlive()) {
                    loadGearInfo();
                }
            }
        }, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("DHCHANNEL_INFO")) {
                channel = (DHChannel) arguments.getSerializable("DHCHANNEL_INFO");
            }
        }
        if (channel == null && getActivity() != null) {
            getActivity().finish();
            return;
        }
        model = new ContactModel();
    }

    @Override
    protected View createAnchorView(View persistView) {
        titleBar = (CommonTitle) persistView.findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, R.drawable.selector_common_title_save, R.string.device_manager_white_light_setting);
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brightness_setting, container, false);
        return view;
    }

    /**
     * Also used by the reload button. It returns silently when the channel or its cached device is
     * missing and leaves the views unchanged.
     */
    private void loadGearInfo() {
        if (channel == null) {
            return;
        }
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(channel.getDeviceId());
        if (device == null) {
            return;
        }
        // For these abilities the save icon is removed and the whole brightness layout is hidden,
        // so only the switch remains and no gear request is sent.
        if (device.hasAbility("WLV2") || channel.hasAbility("ChnWhiteLight")) {
            titleBar.setTitleRight(0);
            brightnessLayout.setVisibility(View.GONE);
        } else {
            // Reset before each request, so that a retry hides the old gear and reload views and
            // shows the spinner until gearLoadHandler hides it.
            brightnessImage.setVisibility(View.GONE);
            gearView.setVisibility(View.GONE);
            reloadButton.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            List<String> gears = new ArrayList<>();
            // Only the bright gear type is requested, which is why gearLoadHandler reads just the
            // first entry.
            gears.add(InterfaceConstant.GearType.bright.name());
            model.getGearInfo(channel.getDeviceId(), gears, gearLoadHandler);
        }
    }

    /**
     * On a what of 1, obj is the Boolean switch state. Otherwise the row shows the load-failed
     * text and a toast.
     */
    public void loadSwitchState() {
        switchItem.setLoadingVisible(true);
        switchLoadHandler = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                // The reply can arrive after the fragment is detached, so views are touched only
                // while it is still added.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                switchItem.setLoadingVisible(false);
                if (msg.what == 1) {
                    boolean on = (Boolean) msg.obj;
                    switchItem.setSwitchSelected(on);
                } else {
                    switchItem.setNoArrowName(R.string.device_manager_load_failed);
                    showToast(R.string.device_manager_load_failed);
                }
            }
        };
        UnifiedApi.getDeviceAbilityService().getAbilityStatus(channel.getDeviceId(), null,
                DHDevice.AbilitysSwitch.linkageWhiteLight.name(),
                switchLoadHandler);
    }

    /**
     * on is the requested state. Any earlier save callback is cancelled first, so only the latest
     * request's reply changes the row. A false result or a failed reply sets the row back to !on.
     */
    public void saveSwitchState(final boolean on) {
        if (switchSaveHandler != null) {
            switchSaveHandler.cancel();
            switchSaveHandler.removeCallbacksAndMessages(null);
            switchSaveHandler = null;
        }
        switchItem.setLoadingVisible(true);
        switchSaveHandler = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                switchItem.setLoadingVisible(false);
                if (msg.what == 1) {
                    boolean success = (Boolean) msg.obj;
                    if (success) {
                        switchItem.setSwitchSelected(on);
                    } else {
                        switchItem.setSwitchSelected(!on);
                        showToast(R.string.device_manager_save_failed);
                    }
                } else {
                    switchItem.setSwitchSelected(!on);
                    showToast(R.string.device_manager_save_failed);
                }
            }
        };
        UnifiedApi.getDeviceAbilityService().setAbilityStatus(channel.getDeviceId(), null,
                DHDevice.AbilitysSwitch.linkageWhiteLight.name(),
                on, switchSaveHandler);
    }

    private MessageCallback gearLoadHandler = new MessageCallback() {
        @Override
        public void handleBusiness(Message msg) {
            if (!isAdded() || getActivity() == null) {
                return;
            }
            loadingBar.setVisibility(View.GONE);
            if (msg.what == 1) {
                // The first GearInfo value becomes both the current brightness and the baseline
                // for enabling Save. An empty list is treated like a failure and shows the reload
                // button.
                List<GearInfo> gearInfos = (List<GearInfo>) msg.obj;
                if (gearInfos.size() > 0) {
                    brightness = gearInfos.get(0).getValue();
                    originalBrightness = brightness;
                    brightnessImage.setVisibility(View.VISIBLE);
                    gearView.setVisibility(View.VISIBLE);
                    // For example, a device value of 60 gives gear 2, which is checked at position
                    // 1 with the second image.
                    int gear = brightnessToGear(brightness);
                    gearView.setCheckedPosition(gear - 1);
                    updateBrightnessImage(gear);
                } else {
                    reloadButton.setVisibility(View.VISIBLE);
                }
            } else {
                reloadButton.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void initData() {

    }

    /**
     * On success it records the saved value as the baseline and closes the activity. On failure it
     * shows a toast and keeps the page open so the user can try again.
     */
    private MessageCallback saveHandler = new MessageCallback() {
        @Override
        public void handleBusiness(Message msg) {
            if (!isAdded() || getActivity() == null) {
                return;
            }
            dismissProgressDialog();
            if (msg.what == 1) {
                boolean isSuccess = (Boolean) msg.obj;
                if (isSuccess) {
                    originalBrightness = brightness;
                    showToast(R.string.device_manager_save_success);
                    getActivity().finish();
                } else {
                    showToast(R.string.device_manager_save_failed);
                }
            } else {
                showToast(R.string.device_manager_save_failed);
            }
        }
    };

    private void saveBrightness() {
        // The progress dialog is dismissed in saveHandler whatever the outcome.
        showProgressDialog();
        model.setGearInfo(channel.getDeviceId(), InterfaceConstant.GearType.bright.name(), brightness, saveHandler);
    }

    // Maps a brightness percentage onto one of the four gears.
    private int brightnessToGear(int brightness) {
        // Truncates rather than rounds: 60 gives 0.6*4 = 2.4, so gear 2; 75 gives 3 and 100 gives
        // 4. Values under 25 give 0, which updateBrightnessImage ignores.
        double percent = brightness / 100.0;
        int gear = (int) (percent * 4);
        return gear;
    }

    private void updateBrightnessImage(int gear) {
        // A gear outside 1 to 4 leaves the current image unchanged.
        if (gear < 1 || gear > 4) {
            return;
        }
        if (gear == 1) {
            brightnessImage.setImageResource(R.drawable.device_body_brightness_one);
        } else if (gear == 2) {
            brightnessImage.setImageResource(R.drawable.device_body_brightness_two);
        } else if (gear == 3) {
            brightnessImage.setImageResource(R.drawable.device_body_brightness_three);
        } else if (gear == 4) {
            brightnessImage.setImageResource(R.drawable.device_body_brightness_four);
        }
    }

    @Override
    public void onTitleClick(int position) {
        switch (position) {
            case CommonTitle.ID_LEFT:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case CommonTitle.ID_RIGHT:
                saveBrightness();
                break;
            default:
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Reload retries the gear query; the tracking call runs for every click.
        if (v.getId() == R.id.reload_btn) {
            loadGearInfo();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCommonSwitchClick(View v) {
        if (v.getId() == R.id.linkage_white_light_switch) {
            saveSwitchState(!switchItem.isSwitchSelected());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (switchSaveHandler != null) {
            switchSaveHandler.cancel();
            switchSaveHandler.removeCallbacksAndMessages(null);
            switchSaveHandler = null;
        }
        if (switchLoadHandler != null) {
            switchLoadHandler.cancel();
            switchLoadHandler.removeCallbacksAndMessages(null);
            switchLoadHandler = null;
        }
        if (model != null) {
            model.release();
            model = null;
        }
        if (gearLoadHandler != null) {
            gearLoadHandler.cancel();
            gearLoadHandler.removeCallbacksAndMessages(null);
            gearLoadHandler = null;
        }
        if (saveHandler != null) {
            saveHandler.cancel();
            saveHandler.removeCallbacksAndMessages(null);
            saveHandler = null;
        }
    }
}
