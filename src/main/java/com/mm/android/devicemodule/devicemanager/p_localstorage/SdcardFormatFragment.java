/*
 * Shows the state of a device's SD card and lets the user format it. newInstance stores the device
 * id and a {total, used} capacity array in the arguments, and initData reads them, loads the
 * cached device and creates a DeviceModel. Tapping the button asks for confirmation. startFormat
 * then calls model.formatSdcard with a TimedTaskHandler whose handleBusiness updates the button
 * from the returned status. Separately, LocalStorageRecoverEvent messages for the same device
 * reload the cached device and redraw through updateSdcardStatus, which turns the card status into
 * text, icon, capacity visibility and button state.
 */
package com.mm.android.devicemodule.devicemanager.p_localstorage;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceFragment;
import com.mm.android.devicemodule.devicemanager.storage.LocalStorageRecoverEvent;
import com.mm.android.devicemodule.devicemanager.helper.DeviceConstant;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.devicemodule.devicemanager.views.StorageStatusView;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.jjevent.JjEventTracker;
import com.mm.android.mobilecommon.jjevent.bean.EventBean;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.services.AppServices;

import java.lang.ref.WeakReference;

public class SdcardFormatFragment<F extends IDeviceModel> extends BaseDeviceFragment implements View.OnClickListener, CommonTitle.TitleClickListener {
    /**
     * Total card capacity, taken from the first element of the argument array. After a successful
     * format it is redrawn with 0 used.
     */
    protected long capacity;
    protected CommonTitle titleBar;
    protected TextView statusText;
    protected TextView formatButton;
    protected StorageStatusView storageStatusView;
    protected String deviceId;
    protected DHDevice device;
    protected F model;
    /**
     * Handler for the running format request. It is kept so that a new format request or
     * onDestroyView can cancel it.
     */
    protected TimedTaskHandler formatTask;

    /**
     * The array is read as {total, used}. For example, {32000, 12000} shows 12000 of 32000 used,
     * in whatever units the caller supplies.
     */
    public static SdcardFormatFragment newInstance(String deviceId, long[] capacity) {
        SdcardFormatFragment fragment = new SdcardFormatFragment<>();
        Bundle args = new Bundle();
        args.putString("device_id", deviceId);
        args.putLongArray("SDCARD_CAPACITY", capacity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sdcard_format, container, false);
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        // Events are ignored once the view is inactive and when their device id differs from this
        // one. The device is re-read from the cache so that updateSdcardStatus draws the latest
        // cached status.
        if (isViewActive() && (event instanceof LocalStorageRecoverEvent)) {
            Bundle recoverEventData = ((LocalStorageRecoverEvent) event).getBundle();
            String eventDeviceId = recoverEventData.getString("device_id");
            if (this.deviceId != null && this.deviceId.equals(eventDeviceId)) {
                this.device = AppServices.getDeviceCacheManager().getDevice(this.deviceId);
                // On success, used space is reset to 0 against the stored total. Failure, abnormal
                // and empty only redraw from the cached status, and any other code only refreshes
                // the stored device.
                if (LocalStorageRecoverEvent.RECOVER_SUCCESS.equalsIgnoreCase(event.getCode())) {
                    showToastInfo(R.string.device_manager_format_success);
                    updateSdcardStatus();
                    this.storageStatusView.setCapacity(this.capacity, 0L);
                } else if (LocalStorageRecoverEvent.RECOVER_FAILED.equalsIgnoreCase(event.getCode())) {
                    showToastInfo(R.string.device_manager_format_fail);
                    updateSdcardStatus();
                } else if (LocalStorageRecoverEvent.RECOVER_ABNORMAL.equalsIgnoreCase(event.getCode()) || LocalStorageRecoverEvent.RECOVER_EMPTY.equalsIgnoreCase(event.getCode())) {
                    updateSdcardStatus();
                }
            }
        }
    }

    private void updateSdcardStatus() {
        // With no device nothing is drawn. The button is re-enabled first, then each status branch
        // sets text and icon, and the empty and recovering branches disable the button again. A
        // status matching none of the four names keeps the previous text but leaves the button
        // enabled.
        if (this.device == null) {
            return;
        }
        this.formatButton.setEnabled(true);
        if (DHDevice.SdcardStatus.abnormal.name().equalsIgnoreCase(this.device.getSdcardStatus())) {
            this.statusText.setText(R.string.device_manager_storage_abnormal);
            this.statusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.devicemanage_icon_tfcard_abnormal, 0, 0);
            this.storageStatusView.setVisibility(View.GONE);
            this.formatButton.setText(R.string.device_manager_format_start);
        } else if (DHDevice.SdcardStatus.normal.name().equalsIgnoreCase(this.device.getSdcardStatus())) {
            this.statusText.setText(R.string.device_manager_storage_normal);
            this.statusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.devicemanage_icon_tfcard_normal, 0, 0);
            this.storageStatusView.setVisibility(View.VISIBLE);
            this.formatButton.setText(R.string.device_manager_init_storage);
        } else if (DHDevice.SdcardStatus.empty.name().equalsIgnoreCase(this.device.getSdcardStatus())) {
            this.statusText.setText(R.string.device_manager_no_storage);
            this.statusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.devicemanage_icon_tfcard_abnormal, 0, 0);
            this.storageStatusView.setVisibility(View.GONE);
            this.formatButton.setText(R.string.device_manager_format_start);
            this.formatButton.setEnabled(false);
        } else if (DHDevice.SdcardStatus.recovering.name().equalsIgnoreCase(this.device.getSdcardStatus())) {
            this.statusText.setText(R.string.device_manager_formatting);
            this.statusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.devicemanage_icon_tfcard, 0, 0);
            this.formatButton.setText(R.string.device_manager_formatting);
            this.storageStatusView.setVisibility(View.GONE);
            this.formatButton.setEnabled(false);
        }
    }

    @Override
    protected void initViews(View rootView) {
        this.statusText = (TextView) rootView.findViewById(R.id.format_storage_status_tv);
        this.formatButton = (TextView) rootView.findViewById(R.id.format_storage_tv);
        this.storageStatusView = (StorageStatusView) rootView.findViewById(R.id.format_storage_status_view);
        this.storageStatusView.setStorageStatusLayoutVisible(false);
        this.formatButton.setOnClickListener(this);
    }

    @Override
    protected View initTitle(View rootView) {
        this.titleBar = (CommonTitle) rootView.findViewById(R.id.title);
        this.titleBar.initView(R.drawable.mobile_common_nav_icon_back, 0, R.string.device_manager_sd_card);
        this.titleBar.setOnTitleClickListener(this);
        return this.titleBar;
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.ID_LEFT) {
            // Pops the back stack when this screen was pushed onto it, and otherwise finishes the
            // activity.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.formatButton) {
            // The tap is recorded with the event tracker before the confirmation dialog opens.
            // Formatting starts only from the dialog's positive button; cancel does nothing.
            JjEventTracker.onEvent(EventBean.EventType.sd_card_formatting.type);
            showFormatConfirmDialog();
        }
    }

    private void showFormatConfirmDialog() {
        new CommonDialog.CommonDialogBuilder(getActivity()).setTitle(R.string.device_manager_init_storage).setMessage(R.string.device_manager_start_format_tip).setPositiveButton(R.string.device_manager_format, new CommonDialog.ClickListener() {
            @Override
            public void onClick(CommonDialog dialog, int position, boolean isChecked) {
                SdcardFormatFragment.this.startFormat();
            }
        }).setNegativeButton(R.string.common_cancel, null).create().show(getActivity().getSupportFragmentManager(), "LCAlertDialog");
    }

    private void startFormat() {
        // Nothing happens without a model, and initData creates the model only when arguments
        // exist. An earlier handler is cancelled first so its late reply cannot change the button
        // after a second request.
        if (this.model == null) {
            return;
        }
        if (this.formatTask != null) {
            this.formatTask.cancel();
            this.formatTask = null;
        }
        this.formatTask = new TimedTaskHandler(new WeakReference<>(this)) {
            @Override
            public void onStart() {
                SdcardFormatFragment.this.showProgressDialog();
            }

            @Override
            protected void onFinish() {
                SdcardFormatFragment.this.dismissProgressDialog();
            }

            @Override
            protected void handleBusiness(Message task) {
                // Replies that arrive after the view is inactive are dropped. what 1 carries a
                // status string: format or formating disables the button with the formatting
                // label, and formated shows success and redraws used capacity as 0. Any other or
                // empty string leaves the view unchanged. Any other what re-enables the button and
                // shows the message ErrorCodeUtils derives from arg1.
                if (SdcardFormatFragment.this.isViewActive()) {
                    if (task.what == 1) {
                        String returnValue = (String) task.obj;
                        if (!TextUtils.isEmpty(returnValue)) {
                            if (DeviceConstant.FormatStatus.format.name().equalsIgnoreCase(returnValue) || DeviceConstant.FormatStatus.formating.name().equalsIgnoreCase(returnValue)) {
                                SdcardFormatFragment.this.formatButton.setText(R.string.device_manager_formatting);
                                SdcardFormatFragment.this.formatButton.setEnabled(false);
                                return;
                            } else if (DeviceConstant.FormatStatus.formated.name().equalsIgnoreCase(returnValue)) {
                                SdcardFormatFragment.this.showToastInfo(R.string.device_manager_format_success);
                                SdcardFormatFragment.this.formatButton.setText(R.string.device_manager_init_storage);
                                SdcardFormatFragment.this.storageStatusView.setCapacity(SdcardFormatFragment.this.capacity, 0L);
                                return;
                            } else {
                                return;
                            }
                        }
                        return;
                    }
                    SdcardFormatFragment.this.formatButton.setEnabled(true);
                    SdcardFormatFragment.this.showToastInfo(ErrorCodeUtils.getErrorMessage(task.arg1, SdcardFormatFragment.this.getContext()));
                }
            }
        };
        this.model.formatSdcard(this.deviceId, this.formatTask);
    }

    @Override
    protected void initData() {
        // Without arguments nothing is loaded and the model stays null, so confirming a format
        // later does nothing.
        if (getArguments() != null) {
            this.deviceId = getArguments().getString("device_id", "");
            long[] capacity = getArguments().getLongArray("SDCARD_CAPACITY");
            // Capacity is applied only when the array exists and its total is positive. A zero
            // total leaves capacity at 0 and the status view untouched.
            if (capacity != null && capacity[0] > 0) {
                this.storageStatusView.setCapacity(capacity[0], capacity[1]);
                this.capacity = capacity[0];
            }
            this.device = AppServices.getDeviceCacheManager().getDevice(this.deviceId);
            if (this.device != null) {
                updateSdcardStatus();
            }
            // startFormat uses the model; it needs only the device id.
            this.model = (F) new DeviceModel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the format handler here stops its callbacks from reaching views that are
        // being torn down.
        if (this.formatTask != null) {
            this.formatTask.cancel();
            this.formatTask = null;
        }
    }
}
