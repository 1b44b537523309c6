/*
 * Builds the device settings page on the fragment_device_setting layout. setupRootViews runs the
 * subclass hooks, fills the shortcut grid from getShortcutIds, colours the status bar by online
 * state and stretches a bottom spacer after layout. createAnchorView returns the title bar and
 * fades its name in or out as the scroll passes a threshold measured from the device name. A
 * DeviceSettingPresenter drives the page, EventBus events update the share tips and the device
 * header, and shortcut clicks open cloud storage, AI detection, recordings, sharing or property
 * pages. The guide overlay waits for the DevicePopupHelper callback, and onDestroyView posts a
 * teardown event and releases the header bindings.
 */
package com.mm.android.devicemodule.devicemanager.p_setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.devicedatamodule.helper.DeviceDataModuleHelper;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.databinding.ApStatusBinding;
import com.mm.android.devicemodule.databinding.DeviceInfoBinding;
import com.mm.android.devicemodule.devicemanager.adapter.ShortcutAdapter;
import com.mm.android.devicemodule.devicemanager.contract.AbilityContract;
import com.mm.android.devicemodule.devicemanager.presenter.DeviceSettingPresenter;
import com.mm.android.devicemodule.devicemanager.views.MyScrollView;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.DeviceShareEvent;
import com.mm.android.mobilecommon.eventbus.event.ShareStateEvent;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseSettingFragment<T extends AbilityContract.Presenter> extends BaseItemFragment<T> implements AdapterView.OnItemClickListener, AbilityContract.AbilityView {

    /**
     * Title-bar copy of the device name; it starts invisible and is faded in and out by the scroll
     * listener.
     */
    private TextView titleName;

    /**
     * Null when there are no shortcut ids, which makes share events and setShortcutFilter do
     * nothing.
     */
    private ShortcutAdapter shortcutAdapter;
    /**
     * Created in showExitConfirmDialog and released in onDestroyView.
     */
    private DevicePopupHelper popupHelper;

    /**
     * Scroll offset in pixels past which the title name shows. It is 0 until the first global
     * layout computes it, so until then any scroll with y above 0 shows the title.
     */
    private float scrollThreshold = 0;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_setting, container, false);
    }

    protected abstract void initCustomViews();

    protected abstract void setupTransferButton(View root);

    protected abstract void setupDeleteButton(View root);

    protected abstract List<Integer> getShortcutIds();

    @Override
    protected void setupRootViews(final View root) {
        // Subclass views are set up first, then the transfer and delete buttons get their hooks.
        initCustomViews();
        final LinearLayout deleteLayout = (LinearLayout) root.findViewById(R.id.device_delete_ll);
        TextView transferButton = (TextView) root.findViewById(R.id.device_setting_transfer_btn);
        TextView deleteButton = (TextView) root.findViewById(R.id.device_setting_delete_btn);
        setupTransferButton(transferButton);
        setupDeleteButton(deleteButton);

        List<Integer> shortcutIds = getShortcutIds();
        GridView shortcutGrid = (GridView) root.findViewById(R.id.shortcut_button_grid);
        // A null or empty list hides the grid and leaves shortcutAdapter null.
        if (shortcutIds != null && !shortcutIds.isEmpty()) {
            shortcutGrid.setVisibility(View.VISIBLE);
            DHDevice mDevice = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getDeviceId());
            shortcutAdapter = new ShortcutAdapter(getContext(), shortcutIds, mDevice);
            // A device missing from the cache is treated as offline by the adapter.
            shortcutAdapter.setOnline(mDevice != null && !mDevice.isOffline());
            shortcutGrid.setAdapter(shortcutAdapter);
            shortcutGrid.setOnItemClickListener(this);

            // The shared badge is set only inside this branch, so a page without shortcuts never
            // shows it.
            if (mDevice != null && mDevice.isShare()) {
                root.findViewById(R.id.device_shared_image).setVisibility(View.VISIBLE);
            }

            // Share info is queried only when the share shortcut is offered. setShortcutFilter and
            // ShareStateEvent both write the adapter's share tips.
            if (shortcutIds.contains(R.string.mobile_common_device_share)) {
                presenter.queryShareInfo();
            }

        } else {
            shortcutGrid.setVisibility(View.GONE);
        }

        // isDeviceOffline picks both the offline background and the status bar colour: c53 when
        // offline and c54 otherwise. Both paths set a light status bar.
        root.findViewById(R.id.device_offline_bg).setVisibility(presenter.isDeviceOffline() ? View.VISIBLE : View.GONE);
        if (presenter.isDeviceOffline() && getActivity() != null) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.c53));
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (getActivity() != null) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.c54));
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        final MyScrollView scrollView = (MyScrollView) root.findViewById(R.id.scroll_view);
        // Posted so view bottoms are known; before layout they are all 0.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                final View lastChild = root.findViewById(R.id.delete_margin_view); //最后需要占位的view
                final View firstChild = root.findViewById(R.id.title); //最上层的view

                if (lastChild == null || firstChild == null) {
                    return;
                }

                // Room left after the title and the delete area. For example, a scroll bottom of
                // 1800, a title bottom of 200 and a delete-layout bottom of 1200 give 400 px,
                // which is added to the spacer's measured height. A value of 0 or less leaves the
                // spacer alone.
                int scrollHeight = scrollView.getBottom() - firstChild.getBottom() - deleteLayout.getBottom();
                if (scrollHeight > 0) {
                    ViewGroup.LayoutParams layoutParams = lastChild.getLayoutParams();
                    layoutParams.height = lastChild.getMeasuredHeight() + scrollHeight;
                    lastChild.setLayoutParams(layoutParams);
                    lastChild.requestLayout();
                }

            }
        });


    }

    @Override
    protected View createAnchorView(final View root) {
        if (root == null)
            return null;

        titleName = (TextView) root.findViewById(R.id.title_name);
        titleName.setAlpha(0);


        MyScrollView scrollView = (MyScrollView) root.findViewById(R.id.scroll_view);
        scrollView.setOnScrollChanged(new MyScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                // Animations fire only when a scroll crosses the threshold, not on every move.
                // With a threshold of 300, scrolling from 280 to 320 fades the name in, and from
                // 320 to 290 fades it out. A y exactly at the threshold counts as below it.
                if (oldy > scrollThreshold && y <= scrollThreshold) {
                    titleName.animate()
                            .alpha(0f)
                            .setDuration(200)
                            .setInterpolator(new AccelerateDecelerateInterpolator());
                } else if (oldy <= scrollThreshold && y > scrollThreshold) {
                    titleName.animate()
                            .alpha(1f)
                            .setDuration(200)
                            .setInterpolator(new AccelerateInterpolator())
                            .setListener(null);
                }
            }
        });


        final TextView deviceName = (TextView) root.findViewById(R.id.device_name);
        // The listener is never removed, so every layout pass recomputes the threshold and copies
        // the current device name into the title.
        deviceName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup linearLayout = (ViewGroup) root.findViewById(R.id.device_settings_layout);
                if (linearLayout == null || getActivity() == null) {
                    return;
                }
                // The threshold is the device name's bottom plus the settings list's top padding,
                // less 5 dp. For example, a bottom of 240, a padding of 30 and 5 dp as 15 px give
                // 255.
                scrollThreshold = deviceName.getBottom() + linearLayout.getPaddingTop() - ClickUtils.dp2px(getActivity(), 5.0F);
                titleName.setText(deviceName.getText());
            }
        });


        root.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The title bar is returned as the anchor view.
        return root.findViewById(R.id.title);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // Tips apply only when this page has a shortcut grid and a device id, and the event's
        // device id matches it.
        if (event instanceof ShareStateEvent) {
            if (shortcutAdapter == null || TextUtils.isEmpty(presenter.getDeviceId()))
                return;
            if (TextUtils.equals(presenter.getDeviceId(), ((ShareStateEvent) event).device.getDeviceId())) {
                String shareTips = ((ShareStateEvent) event).shareTips;
                shortcutAdapter.setShareTips(shareTips);
            }
        } else if (event instanceof DeviceShareEvent && DeviceShareEvent.DEVICE_INFO_CHANGED.equals(event.getCode()) && rootView != null) {
            // A rename: the head shows the name the cache now holds.
            DeviceInfoBinding head = DataBindingUtil.getBinding(rootView.findViewById(R.id.include_device_info));
            // invalidateAll schedules a rebind of every expression in the header binding.
            if (head != null) {
                head.invalidateAll();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 212 with RESULT_OK only refreshes the device through the presenter and is not
        // passed to the row presenters. Every other result goes to BaseItemFragment, which
        // forwards it to each row.
        if (requestCode == 212 && resultCode == Activity.RESULT_OK) {
            presenter.refreshDevice(presenter.getDeviceId(), "");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void showExitConfirmDialog() {
        // Overrides the base behaviour of showing the guide straight away. The overlay, and with
        // it the automatic loading of row data, runs only when the popup helper calls back.
        popupHelper = new DevicePopupHelper(getActivity(), presenter.getDeviceId());
        popupHelper.setCallback(new DevicePopupHelper.Callback2() {
            @Override
            public void onCallback() {
                showGuideOverlay();
            }
        });
    }

    @Override
    public void createPresenter() {
        // Whatever T a subclass declares, the presenter is always a DeviceSettingPresenter; the
        // cast to T is unchecked.
        presenter = (T) new DeviceSettingPresenter<>(this);
    }

    @Override
    public void onDestroyView() {
        // super runs first, so the row presenters are already destroyed before the event is
        // posted.
        super.onDestroyView();
        // Posts the device id under device_id so subscribers can tell which device's settings page
        // closed.
        ApPairEvent pairEvent = new ApPairEvent(ApPairEvent.DEVICE_SETTING_DESTROYED);
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getDeviceId());
        pairEvent.setBundle(bundle);
        EventBus.getDefault().post(pairEvent);

        if (popupHelper != null) {
            popupHelper.release();
            popupHelper = null;
        }
        if (titleName != null) {
            titleName.clearAnimation();
        }
        // The device header and status bindings belong to included layouts, not to childViews, so
        // their presenters are destroyed and unbound here.
        DeviceInfoBinding deviceInfo = (DeviceInfoBinding) DataBindingUtil.getBinding(rootView.findViewById(R.id.include_device_info));
        if (deviceInfo != null) {
            deviceInfo.getPresenter().onDestroy();
            deviceInfo.unbind();
        }
        ApStatusBinding apStatusBinding = (ApStatusBinding) DataBindingUtil.getBinding(rootView.findViewById(R.id.include_device_status_info));
        if (apStatusBinding != null) {
            apStatusBinding.getPresenter().onDestroy();
            apStatusBinding.unbind();
        }
    }

    @Override
    public void closePage() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void setShortcutFilter(String filter) {
        // With no grid there is no adapter, so the filter is dropped.
        if (shortcutAdapter == null) {
            return;
        }
        shortcutAdapter.setShareTips(filter);
    }


    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The shortcut is identified by the string resource id stored in the clicked cell's tag.
        int shortCutId = (int) view.getTag(R.id.device_settings_shortcut_button_tag);
        if (shortCutId == R.string.device_setting_cloud_storage) { //cloud storage service
            UnifiedApi.getAppProvider().goCloudStorageActivity(getActivity(), presenter.getDeviceId(), presenter.getChannelId(), 214);
        } else if (shortCutId == R.string.device_setting_ai_detection) {  //智能检测   h5页面
            Bundle bundle = new Bundle();
            // The channel id must parse as an int here. The bundle is used only to read the values
            // back for the route extras, where the index is passed on as a string.
            bundle.putInt("CHANNEL_INDEX", Integer.valueOf(presenter.getChannelId()));
            bundle.putString("DEVICE_SNCODE", presenter.getDeviceId());
            int channelIndex = bundle.getInt("CHANNEL_INDEX");
            String deviceSnCode = bundle.getString("DEVICE_SNCODE");
            ARouter.getInstance().build("/app/activity/MyCloudWebViewActivity")
                    .withString("WEBTITLE", "")
                    .withString("url", UnifiedApi.getUrlProvider().getAiDetectionUrl(presenter.getDeviceId(), presenter.getChannelId()))
                    .withBoolean("isTitleFollowHTML", true)
                    .withString("DEVICE_SNCODE", deviceSnCode)
                    .withString("CHANNEL_INDEX", String.valueOf(channelIndex))
                    .navigation();
        } else if (shortCutId == R.string.all_recordings) {
            DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getDeviceId());
            DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(presenter.getDeviceId(), presenter.getChannelId());
            // A missing device or channel ends the click. The click is still tracked here because
            // the return skips the shared tracking call at the end.
            if (device == null || channel == null) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            boolean isCloudStorageStausnotExist = false;
            // Cloud storage counts as not open only if the device has the CloudStorage ability and
            // the channel's storage status is notExist or expired.
            if (device.hasAbility("CloudStorage")) {
                isCloudStorageStausnotExist = (DHChannel.StorageStatus.notExist.name().equals(channel.getStorageStrategyStatus()) ||
                        DHChannel.StorageStatus.expired.name().equals(channel.getStorageStrategyStatus()));

            }

            Bundle bundle = new Bundle();
            bundle.putString("DEVICE_SNCODE", channel.getDeviceId());
            bundle.putString("CHANNEL_INDEX", channel.getChannelId());
            // Local record access is granted outright in PaaS mode. For P2P devices the video
            // record and cloud record manage flags are always false.
            bundle.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY"
                    , DeviceDataModuleHelper.isPaasMode() || DeviceStateChecker.channelHasFunction(channel, DHDevice.Function.localVideoRecord.name()));
            bundle.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY"
                    , device.isP2PDevice() ? false : DeviceStateChecker.channelHasFunction(channel, DHDevice.Function.videoRecord.name()));
            bundle.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY"
                    , device.isP2PDevice() ? false : DeviceStateChecker.channelHasFunction(channel, DHDevice.Function.cloudRecordManage.name()));
            bundle.putString("CHANNEL_UUID", channel.getUuid());
            bundle.putBoolean("DEVICE_IS_SUPPORT_HUMAN_RECORD", device.hasAbility("HeaderDetect"));
            bundle.putBoolean("issharefrom", channel.isShared());
            bundle.putBoolean("cloud_storage_not_open", isCloudStorageStausnotExist);
            bundle.putBoolean("IS_DEFAULT_SHOW_CLOUD",true);
            ARouter.getInstance().build("/playModule/activity/RecordManagerActivity").with(bundle).navigation();
        } else if (shortCutId == R.string.mobile_common_device_share || shortCutId == R.string.shared_device) { //设备分享
            Bundle bundle = new Bundle();
            bundle.putString("device_id", presenter.getDeviceId());
            DHDevice mDevice = UnifiedApi.getDeviceCacheManager().getDevice(presenter.getDeviceId());
            // An offline or uncached device opens nothing. A shared device goes to the share
            // detail page, and any other device to the device share page.
            if (mDevice == null || mDevice.isOffline()) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            if (mDevice.isShare()) {
                UnifiedApi.getShareProvider().goShareDetail(bundle);
            } else {
                UnifiedApi.getAppProvider().goDeviceShareActivity(getActivity(), bundle);

            }
        } else if (shortCutId == R.string.mobile_common_property) {
            Bundle bundle = new Bundle();
            bundle.putString("url", UnifiedApi.getUrlProvider().getPropertyUrl());
            bundle.putString("DEVICE_SNCODE", presenter.getDeviceId());
            bundle.putString("CHANNEL_INDEX", presenter.getChannelId());
            bundle.putBoolean("isTitleFollowHTML", true);
            ARouter.getInstance().build("/app/activity/MyCloudWebViewActivity").with(bundle).navigation();
        }
        // Reached by every branch that does not return, including ids that match no shortcut,
        // which are only tracked.
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }
}
