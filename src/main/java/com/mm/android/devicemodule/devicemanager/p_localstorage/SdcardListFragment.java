/*
 * Shows a device's local storage entry: a no-storage layout when the card is empty, and otherwise
 * a status view that opens the format screen. initData loads the cached device and calls
 * updateStatusView(true), which for a normal card schedules loadCapacity. The model's reply fills
 * capacityList with {total, used} and updates the view. LocalStorageRecoverEvent messages redraw
 * the status without reloading capacity and, on success, set used to zero. Tapping the status view
 * passes capacityList to the format screen through DeviceActionHelper.openSdcardFormat.
 */
package com.mm.android.devicemodule.devicemanager.p_localstorage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceFragment;
import com.mm.android.devicemodule.devicemanager.storage.LocalStorageRecoverEvent;
import com.mm.android.devicemodule.devicemanager.helper.DeviceActionHelper;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.devicemodule.devicemanager.views.StorageStatusView;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.services.AppServices;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SdcardListFragment<F extends IDeviceModel> extends BaseDeviceFragment implements View.OnClickListener, CommonTitle.TitleClickListener {
    protected CommonTitle titleBar;
    protected LinearLayout noStorageLayout;
    protected StorageStatusView storageStatusView;
    protected String deviceId;
    protected F model;
    protected DHDevice device;
    /**
     * Created empty with room for two entries in initData and filled only by updateCapacity, total
     * first and then used. Code that reads it checks for size 2 first.
     */
    protected List<Long> capacityList;
    /**
     * Package-private handle to the running capacity request, cancelled in onDestroyView.
     */
    MessageCallback capacityTask;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sdcard_list, container, false);
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (isViewActive() && (event instanceof LocalStorageRecoverEvent)) {
            Bundle recoverEventData = ((LocalStorageRecoverEvent) event).getBundle();
            String eventDeviceId = recoverEventData.getString("device_id");
            // Only events for this fragment's device are handled. The redraw passes false, so no
            // new capacity request is made. The success branch acts only after capacity was
            // loaded, and it zeroes used both on screen and in capacityList so a later tap passes
            // the new value to the format screen.
            if (this.deviceId != null && this.deviceId.equals(eventDeviceId)) {
                DHDevice device = AppServices.getDeviceCacheManager().getDevice(this.deviceId);
                if (device != null) {
                    this.device = device;
                    updateStatusView(false);
                }
                if (LocalStorageRecoverEvent.RECOVER_SUCCESS.equalsIgnoreCase(event.getCode()) && this.capacityList.size() == 2) {
                    this.storageStatusView.setCapacity(this.capacityList.get(0).longValue(), 0L);
                    this.capacityList.set(1, Long.valueOf(0));
                }
            }
        }
    }

    private void updateStatusView(boolean isNeedASyncGetCapacity) {
        // The status view is tappable for abnormal, recovering and all other non-empty statuses,
        // but only on devices without a shared channel. An empty card shows the no-storage layout
        // and leaves the click state as it was. Only the last branch, which covers normal and
        // unrecognised statuses, may fetch capacity. It does so 100 ms later on a Handler for the
        // calling thread's looper, and only if the model still exists then.
        boolean clickable = false;
        if (DHDevice.SdcardStatus.empty.name().equalsIgnoreCase(this.device.getSdcardStatus())) {
            this.noStorageLayout.setVisibility(View.VISIBLE);
            this.storageStatusView.setVisibility(View.GONE);
        } else if (DHDevice.SdcardStatus.abnormal.name().equalsIgnoreCase(this.device.getSdcardStatus())) {
            if (!DeviceStateChecker.hasSharedChannel(this.device)) {
                clickable = true;
            }
            this.storageStatusView.setClickable(clickable);
            this.noStorageLayout.setVisibility(View.GONE);
            this.storageStatusView.setVisibility(View.VISIBLE);
            this.storageStatusView.setStorageStatus(this.device.getSdcardStatus());
        } else if (DHDevice.SdcardStatus.recovering.name().equalsIgnoreCase(this.device.getSdcardStatus())) {
            if (!DeviceStateChecker.hasSharedChannel(this.device)) {
                clickable = true;
            }
            this.storageStatusView.setClickable(clickable);
            this.noStorageLayout.setVisibility(View.GONE);
            this.storageStatusView.setVisibility(View.VISIBLE);
            this.storageStatusView.setStorageStatus(this.device.getSdcardStatus());
        } else {
            if (!DeviceStateChecker.hasSharedChannel(this.device)) {
                clickable = true;
            }
            this.storageStatusView.setClickable(clickable);
            this.noStorageLayout.setVisibility(View.GONE);
            this.storageStatusView.setVisibility(View.VISIBLE);
            if (isNeedASyncGetCapacity) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (SdcardListFragment.this.model != null) {
                            SdcardListFragment.this.loadCapacity(SdcardListFragment.this.deviceId);
                        }
                    }
                }, 100);
            }
        }
    }

    @Override
    protected void initViews(View rootView) {
        this.noStorageLayout = (LinearLayout) rootView.findViewById(R.id.no_local_storage_ll);
        this.storageStatusView = (StorageStatusView) rootView.findViewById(R.id.storage_status_view);
        this.storageStatusView.setOnClickListener(this);
        // The model is created here, before initData runs, so the delayed load can find it.
        // onDestroyView sets it to null, which stops a pending load.
        this.model = (F) new DeviceModel();
    }

    @Override
    protected View initTitle(View rootView) {
        this.titleBar = (CommonTitle) rootView.findViewById(R.id.title);
        this.titleBar.initView(R.drawable.mobile_common_nav_icon_back, 0, R.string.device_manager_local_storage);
        this.titleBar.setOnTitleClickListener(this);
        return this.titleBar;
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.ID_LEFT) {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.storageStatusView) {
            // Sends {total, used} once capacity has been loaded, and {0, 0} otherwise. The format
            // screen ignores a zero total and leaves its capacity view unset.
            DeviceActionHelper.openSdcardFormat(this, this.deviceId, new long[]{this.capacityList != null && this.capacityList.size() == 2 ? this.capacityList.get(0).longValue() : 0, (this.capacityList == null || this.capacityList.size() != 2) ? 0 : this.capacityList.get(1).longValue()});
        }
    }

    @Override
    protected void initData() {
        this.capacityList = new ArrayList<>(2);
        if (getArguments() != null) {
            this.deviceId = getArguments().getString("device_id", "");
            // An empty id skips the cache lookup, which leaves device null and nothing drawn.
            if (!TextUtils.isEmpty(this.deviceId)) {
                this.device = AppServices.getDeviceCacheManager().getDevice(this.deviceId);
            }
            if (this.device != null) {
                updateStatusView(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The model is released and set to null first, so a pending delayed runnable sees null and
        // starts no request. The capacity request is cancelled after that.
        if (this.model != null) {
            this.model.release();
            this.model = null;
        }
        if (this.capacityTask != null) {
            this.capacityTask.cancel();
            this.capacityTask = null;
        }
    }

    private void loadCapacity(String deviceId) {
        this.capacityTask = new TimedTaskHandler(new WeakReference<>(this)) {
            @Override
            public void onStart() {
                SdcardListFragment.this.showProgressDialog();
            }

            @Override
            protected void onFinish() {
                SdcardListFragment.this.dismissProgressDialog();
            }

            @Override
            protected void handleBusiness(Message task) {
                // what 1 delivers the capacity list. A BusinessException with error code 12002
                // shows the device's own card status, any other BusinessException shows the
                // get-failed text, and other failures leave the view unchanged.
                if (task.what == 1) {
                    SdcardListFragment.this.updateCapacity((List) task.obj);
                } else if (task.obj instanceof BusinessException) {
                    if (((BusinessException) task.obj).errorCode == 12002) {
                        SdcardListFragment.this.storageStatusView.setStorageStatus(SdcardListFragment.this.device.getSdcardStatus());
                    } else {
                        SdcardListFragment.this.storageStatusView.setStorageStatus(SdcardListFragment.this.getResources().getString(R.string.device_manager_get_failed));
                    }
                }
            }
        };
        this.model.getSdcardCapacity(deviceId, this.capacityTask);
    }

    private void updateCapacity(List<Long> capacity) {
        // Lists that do not have exactly two entries are ignored. For example, [32000, 12000]
        // stores both values, redraws the status text and shows 12000 used of 32000.
        if (capacity != null && capacity.size() == 2) {
            this.capacityList.addAll(capacity);
            this.storageStatusView.setStorageStatus(this.device.getSdcardStatus());
            this.storageStatusView.setCapacity(capacity.get(0).longValue(), capacity.get(1).longValue());
        }
    }
}
