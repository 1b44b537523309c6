/*
 * Shows two on/off switches for a channel's AI human and AI car detection and keeps them in step
 * with the device. initData reads the channel from the arguments and builds each switch the same
 * way. Each switch gets a SwitchItemInfo for its title, tip, disabled and supported state, a view
 * model whose loadState queries the current status and whose onSwitchClick requests the opposite
 * one, and a TimedTaskHandler that receives the answer. Both switches use the shared
 * DeviceAbilityService, and per-switch loading and switching flags tell each handler how to read a
 * result. onDestroyView releases the service, unbinds both switch views and cancels both handlers.
 */
package com.mm.android.devicemodule.devicemanager.p_setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.databinding.DeviceSwitchItemBinding;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragment;
import com.mm.android.devicemodule.devicemanager.contract.AIHumanCarContract;
import com.mm.android.devicemodule.devicemanager.p_setting.entity.SwitchItemInfo;
import com.mm.android.devicemodule.devicemanager.p_setting.viewmodel.FragmentSwitchViewModel;
import com.mm.android.devicemodule.devicemanager.p_setting.viewmodel.SwitchViewModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.devicemodule.devicemanager.helper.DeviceHelper;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.device.DeviceAbilityService;

import java.lang.ref.WeakReference;

public class DeviceSettingSubPageAIHumanCarFragment extends BaseManagerFragment implements AIHumanCarContract.IView, CommonTitle.TitleClickListener {

    CommonTitle title;
    DHChannel channel;
    MessageCallback humanHandler;
    MessageCallback carHandler;
    DeviceAbilityService abilityService;
    protected View rootView;

    // Tell the handlers whether a result belongs to a state query or to a switch toggle
    boolean humanLoading = false;
    /**
     * loadState and onSwitchClick each set one flag of a pair and clear its partner. The handler
     * clears the matched flag once it has consumed a result, so a message arriving while both
     * flags are false changes nothing.
     */
    boolean humanSwitching = false;
    boolean carLoading = false;
    boolean carSwitching = false;
    /**
     * Weak reference to this fragment, handed to both TimedTaskHandlers when they are created.
     */
    WeakReference fragmentRef = new WeakReference(this);

    /**
     * Stores the channel as a Serializable under the DHCHANNEL_INFO key that initData reads back;
     * without that argument initData builds nothing.
     */
    public static Fragment newInstance(DHChannel channel) {
        DeviceSettingSubPageAIHumanCarFragment fragment = new DeviceSettingSubPageAIHumanCarFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DHCHANNEL_INFO", channel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_ai_human_car_controller, container, false);
        return this.rootView;
    }


    @Override
    protected void initData() {
        // Without arguments there is no channel, so neither switch is created and the ability
        // service is never obtained.
        if (this.getArguments() == null) {
            return;
        }
        // The service must be set before the switches are built, because each view model's
        // loadState calls it at the end of its init method.
        abilityService = UnifiedApi.getDeviceAbilityService();
        this.channel = (DHChannel) this.getArguments().getSerializable("DHCHANNEL_INFO");
        this.initHumanSwitch(this.channel);
        initCarSwitch(this.channel);
    }


    private void initCarSwitch(DHChannel channelInfo) {
        if (channelInfo == null) return;
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(channelInfo.getDeviceId());
        // Configuration is allowed on the user's own device, or on a shared one only when the
        // share grants seniorConfigure; otherwise the switch is shown disabled.
        boolean canConfigure = !DeviceHelper.isSharedDevice(device) || DeviceHelper.isSharedDevice(device) && channelInfo.hasShareFuncion(DHDevice.Function.seniorConfigure);
        boolean supported = channelInfo != null && channelInfo.hasAbilityInDevice("AiCar");
        final SwitchItemInfo info = new SwitchItemInfo();
        info.setTitle(this.getString(R.string.device_manager_device_ai_car))
                .setTip(this.getString(R.string.device_manager_device_ai_car_tip))
                .setDisabled(!canConfigure)
                .setSupported(supported);

        final boolean hasAbility = supported;
        // The overrides read the carHandler field at call time, not at construction, so they reach
        // the handler assigned further down.
        SwitchViewModel carViewModel = new FragmentSwitchViewModel(this, info) {
            @Override
            public void onSwitchClick(View view) {
                // Marks the pending result as a toggle so the handler flips the switch instead of
                // treating the reply as a loaded state.
                carSwitching = true;
                carLoading = false;
                if (carHandler != null) {
                    carHandler.removeCallbacksAndMessages(null);
                }
                // Requests the opposite of the shown state; the switch itself changes only when
                // the handler receives a success reply.
                abilityService.setAbilityStatus(channel.getDeviceId(), channel.getChannelId(), DHDevice.AbilitysSwitch.aiCar.name(), !itemInfo.isChecked(), carHandler);
            }

            @Override
            public void loadState() {
                // Unsupported channels never query the device, so the switch keeps the state set
                // up in info and no loading is shown.
                if (!hasAbility) {
                    return;
                }
                // Drops messages still queued from an earlier request before a new query starts.
                if (carHandler != null) {
                    carHandler.removeCallbacksAndMessages(null);
                }

                carSwitching = false;
                carLoading = true;
                abilityService.getAbilityStatus(channel.getDeviceId(), channel.getChannelId(), DHDevice.AbilitysSwitch.aiCar.name(), carHandler);
            }
        };
        // Clears messages queued on any handler from an earlier call before the field is replaced.
        if (carHandler != null) {
            carHandler.removeCallbacksAndMessages(null);
        }

        // Must be assigned before loadState runs at the end of this method, since loadState passes
        // carHandler to the service.
        carHandler = new TimedTaskHandler(fragmentRef) {
            @Override
            public void onStart() {
                // The onStart and onFinish hooks show and hide the switch's loading state around a
                // request.
                carViewModel.showLoading();
            }

            @Override
            protected void onFinish() {
                carViewModel.hideLoading();
            }

            @Override
            protected void handleBusiness(Message message) {
                // Results arriving after the fragment is no longer valid are dropped without
                // touching the view model.
                if (!isFragmentValid()) {
                    return;
                }

                // A query result: what == 1 carries the current state as a Boolean. Any other what
                // marks the item as failed to load and disables it, so it cannot be toggled
                // afterwards.
                if (carLoading) {
                    if (message.what == 1) {
                        boolean checked = (Boolean) message.obj;
                        carViewModel.getItemInfo().setChecked(checked);
                    } else {
                        carViewModel.getItemInfo().setStatusText(getHostContext().getString(R.string.device_manager_load_failed));
                        carViewModel.getItemInfo().setDisabled(true);
                    }

                    carLoading = false;
                } else if (carSwitching) {
                    if (message.what == 1) {
                        // A toggle reply of what == 1 with true means the device accepted, so the
                        // shown state is flipped. For example, a switch showing off sent true and
                        // now shows on. A false payload or any other what keeps the state and
                        // shows a failure toast.
                        if (((Boolean) message.obj)) {
                            carViewModel.getItemInfo().setChecked(!carViewModel.getItemInfo().isChecked());
                        } else {
                            showToastInfo(R.string.mobile_common_bec_operate_fail);
                        }
                    } else {
                        showToastInfo(R.string.mobile_common_bec_operate_fail);
                    }

                    carSwitching = false;
                }

            }
        };
        ((DeviceSwitchItemBinding) androidx.databinding.DataBindingUtil.bind(this.rootView.findViewById(R.id.device_car_alarm_switch))).setViewModel(carViewModel);
        carViewModel.loadState();
    }

    /**
     * Builds the AI human switch exactly like the car switch but with the AiHuman ability and the
     * aiHuman status key. Here too the handler must be assigned before loadState at the end.
     */
    private void initHumanSwitch(DHChannel channelInfo) {
        if (channelInfo == null) {
            return;
        }
        boolean supported = channelInfo != null && channelInfo.hasAbilityInDevice("AiHuman");
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(channelInfo.getDeviceId());
        boolean canConfigure;
        // Same rule as for the car switch: the user's own devices, or shared ones whose share
        // grants seniorConfigure.
        if (!DeviceHelper.isSharedDevice(device) || DeviceHelper.isSharedDevice(device) && channelInfo.hasShareFuncion(DHDevice.Function.seniorConfigure)) {
            canConfigure = true;
        } else {
            canConfigure = false;
        }

        final SwitchItemInfo info = new SwitchItemInfo();
        info.setTitle(this.getString(R.string.device_manager_device_ai_human))
                .setTip(this.getString(R.string.device_manager_device_ai_human_tip))
                .setDisabled(!canConfigure)
                .setSupported(supported);

        final boolean hasAbility = supported;
        SwitchViewModel humanViewModel = new FragmentSwitchViewModel(this, info) {
            @Override
            public void onSwitchClick(View view) {
                if (humanHandler != null) {
                    humanHandler.removeCallbacksAndMessages(null);
                }

                humanSwitching = true;
                humanLoading = false;

                abilityService.setAbilityStatus(channel.getDeviceId(), channel.getChannelId(), DHDevice.AbilitysSwitch.aiHuman.name(), !itemInfo.isChecked(), humanHandler);
            }

            @Override
            public void loadState() {
                if (!hasAbility) {
                    return;
                }
                if (humanHandler != null) {
                    humanHandler.removeCallbacksAndMessages(null);
                }
                humanLoading = true;
                humanSwitching = false;
                abilityService.getAbilityStatus(channel.getDeviceId(), channel.getChannelId(), DHDevice.AbilitysSwitch.aiHuman.name(), humanHandler);
            }
        };
        if (humanHandler != null) {
            humanHandler.removeCallbacksAndMessages(null);
        }

        humanHandler = new TimedTaskHandler(fragmentRef) {
            @Override
            public void onStart() {
                humanViewModel.showLoading();
            }

            @Override
            protected void onFinish() {
                humanViewModel.hideLoading();
            }

            @Override
            protected void handleBusiness(Message message) {
                if (!isFragmentValid()) {
                    return;
                }
                if (humanLoading) {
                    if (message.what == 1) {
                        boolean checked = (Boolean) message.obj;
                        humanViewModel.getItemInfo().setChecked(checked);
                    } else {
                        humanViewModel.getItemInfo().setStatusText(getHostContext().getString(R.string.device_manager_load_failed));
                        humanViewModel.getItemInfo().setDisabled(true);
                    }

                    humanLoading = false;
                } else if (humanSwitching) {
                    if (message.what == 1) {
                        if (((Boolean) message.obj)) {
                            humanViewModel.getItemInfo().setChecked(!humanViewModel.getItemInfo().isChecked());
                        } else {
                            showToastInfo(R.string.mobile_common_bec_operate_fail);
                        }
                    } else {
                        showToastInfo(R.string.mobile_common_bec_operate_fail);
                    }

                    humanSwitching = false;
                }

            }
        };
        ((DeviceSwitchItemBinding) androidx.databinding.DataBindingUtil.bind(this.rootView.findViewById(R.id.device_human_alarm_switch))).setViewModel(humanViewModel);
        humanViewModel.loadState();
    }

    /**
     * Accepts a null handler, which is the case when initData returned before building the
     * switches.
     */
    private void cancelHandler(MessageCallback handler) {
        if (handler != null) {
            handler.cancel();
        }

    }

    /**
     * Tolerates a view that was never bound.
     */
    private void unbindView(View view) {
        androidx.databinding.ViewDataBinding binding = androidx.databinding.DataBindingUtil.getBinding(view);
        if (binding != null) {
            binding.unbind();
        }
    }

    @Override
    public void onAbilityLoadFailed() {

    }

    @Override
    protected View createAnchorView(View view) {
        this.title = (CommonTitle) view.findViewById(R.id.device_sub_title);
        // Back icon on the left, no right icon and a fixed page title; the returned title is used
        // as the anchor view.
        this.title.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_device_human_car);
        this.title.setOnTitleClickListener(this);
        return this.title;
    }

    /**
     * Empty, because both switch views are found and bound during initData instead.
     */
    @Override
    protected void initViews(View view) {

    }

    @Override
    public void onTitleClick(int id) {
        // The activity may already be gone, so back is forwarded only while attached.
        if (id == CommonTitle.ID_LEFT && this.getActivity() != null) {
            this.getActivity().onBackPressed();
        }

    }

    @Override
    public void showAbilityInfo(String s) {

    }

    @Override
    public void onDestroyView() {
        // After the superclass teardown the service is released and the field nulled. Then both
        // switch bindings are unbound through the still-held rootView, and both handlers are
        // cancelled.
        super.onDestroyView();
        if (abilityService != null) {
            abilityService.release();
            abilityService = null;
        }

        this.unbindView(this.rootView.findViewById(R.id.device_human_alarm_switch));
        this.unbindView(this.rootView.findViewById(R.id.device_car_alarm_switch));
        this.cancelHandler(humanHandler);
        this.cancelHandler(carHandler);
    }
}
