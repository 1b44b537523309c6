/*
 * Builds the share row of a settings screen for one of three targets (an AP, a channel, or a whole
 * device) and shows how many users it is shared with. Each constructor builds the same reply
 * handler, decides visibility from share flags and capability checks, and puts the ids and request
 * code 40001 into the row's bundle. For visible entries that are not themselves shares, it starts
 * the share-count query at once, so load() has nothing to do. Later counts arrive through
 * onActivityResult or through matching share events. A click opens share details for shared
 * entries and the share page otherwise.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.devicemodule.devicemanager.helper.DeviceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.share.DeviceShareInfo;
import com.mm.android.mobilecommon.eventbus.event.ApShareEvent;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.ChannelShareEvent;

public class DeviceSharePresenter<T extends DeviceSettingContract.DeviceSettingView, F extends IDeviceModel> extends BasePresenter<T> {

    protected F model;
    protected MessageCallback task;
    /**
     * Chooses which event type can update the row: channel rows take ChannelShareEvent and
     * non-channel rows take ApShareEvent.
     */
    protected boolean isChannel;
    /**
     * Read from the AP, channel, or device; it decides the row's name, its click destination, and
     * whether counts are fetched or updated.
     */
    protected boolean isShared;

    public DeviceSharePresenter(T view, DHAp dhAp) {
        super(view);
        // The task is built before the null check, so release() has a task to cancel even when no
        // query is ever sent.
        task = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void handleBusiness(Message msg) {
                if (viewRef.get().isViewActive()) {
                    if (msg.what == 1) {
                        DeviceShareInfo deviceShareInfo = (DeviceShareInfo) msg.obj;
                        // A count of "0" shows the "none" text and any other count string is shown
                        // as it is; for example "3" shows 3.
                        settingItem.setContent("0".equalsIgnoreCase(deviceShareInfo.getShareCount()) ? viewRef.get().getContextInfo().getString(R.string.device_manager_none) : deviceShareInfo.getShareCount());
                    } else {
                        settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_load_failed));
                    }
                }
            }
        };
        isChannel = false;
        if (dhAp != null) {
            isShared = dhAp.isShared();
            // An AP row is hidden whenever device-level sharing is on; otherwise it shows if the
            // AP is already shared or AP sharing is not blocked.
            boolean isVisible = !DeviceCapabilityUtils.isDeviceLevelShare() && (isShared || !DeviceStateChecker.isApShareBlocked(dhAp));
            settingItem.setVisible(isVisible);
            if (isVisible) {
                if (isShared) {
                    settingItem.setName(viewRef.get().getContextInfo().getString(R.string.device_manager_share_detail));
                } else {
                    settingItem.setName(viewRef.get().getContextInfo().getString(R.string.device_manager_ap_share));
                }
                Bundle args = new Bundle();
                args.putString("ap_id", dhAp.getApId());
                args.putString("device_id", dhAp.getDeviceId());
                // 40001 is the request code onActivityResult checks for.
                args.putInt("request_code", 40001);
                settingItem.setBundle(args);
                settingItem.setArrowVisible(true);

                // Only the owner's entry shows the share count
                if (!isShared) {
                    model = (F) new DeviceModel();
                    // The reply reaches the task's handleBusiness, which sets the row's content to
                    // the count.
                    model.getApShareInfo(dhAp.getDeviceId(), dhAp.getApId(), task);
                }
            }
        }
    }

    public DeviceSharePresenter(T view, DHChannel dhChannel) {
        super(view);
        task = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void handleBusiness(Message msg) {
                if (viewRef.get().isViewActive()) {
                    if (msg.what == 1) {
                        DeviceShareInfo deviceShareInfo = (DeviceShareInfo) msg.obj;
                        settingItem.setContent("0".equalsIgnoreCase(deviceShareInfo.getShareCount()) ? viewRef.get().getContextInfo().getString(R.string.device_manager_none) : deviceShareInfo.getShareCount());
                    } else {
                        settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_load_failed));
                    }
                }
            }
        };
        isChannel = true;
        if (dhChannel != null) {
            isShared = dhChannel.isShared();
            // All three conditions must hold: the device does not block channel sharing; the
            // channel is shared or not blocked; and either device-level sharing is off, or the
            // channel is unshared and its device is not share-limited. For example, with
            // device-level sharing on, a shared channel is hidden.
            boolean isVisible = !DeviceStateChecker.isChannelShareBlocked(dhChannel.getDhDevice()) && (isShared || !DeviceStateChecker.isShareBlocked(dhChannel)) && (!DeviceCapabilityUtils.isDeviceLevelShare() || !isShared && !DeviceStateChecker.isChannelShareLimited(dhChannel.getDhDevice()));
            settingItem.setVisible(isVisible);
            if (isVisible) {
                if (isShared) {
                    settingItem.setName(viewRef.get().getContextInfo().getString(R.string.device_manager_share_detail));
                } else {
                    settingItem.setName(viewRef.get().getContextInfo().getString(R.string.device_manager_device_share));
                }
                Bundle args = new Bundle();
                args.putString("channel_id", dhChannel.getChannelId());
                args.putString("device_id", dhChannel.getDeviceId());
                args.putInt("request_code", 40001);
                settingItem.setBundle(args);
                settingItem.setArrowVisible(true);

                if (!isShared) {
                    // As with the AP row, only an unshared channel creates the model and queries
                    // its count.
                    model = (F) new DeviceModel();
                    model.getChannelShareInfo(dhChannel.getDeviceId(), dhChannel.getChannelId(), task);
                }
            }
        }
    }

    public DeviceSharePresenter(T view, DHDevice device) {
        super(view);
        task = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void handleBusiness(Message msg) {
                if (viewRef.get().isViewActive()) {
                    if (msg.what == 1) {
                        DeviceShareInfo deviceShareInfo = (DeviceShareInfo) msg.obj;
                        settingItem.setContent("0".equalsIgnoreCase(deviceShareInfo.getShareCount()) ? viewRef.get().getContextInfo().getString(R.string.device_manager_none) : deviceShareInfo.getShareCount());
                    } else {
                        settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_load_failed));
                    }
                }
            }
        };
        if (device != null) {
            isShared = device.isShare();
            // The device row needs device-level sharing on, an unshared device that is not
            // excluded or blocked, and a status other than "offline" in any letter case;
            // getStatus() must not be null here.
            boolean isVisible = DeviceCapabilityUtils.isDeviceLevelShare() && !isShared && !DeviceHelper.isShareExcluded(device) && !DeviceStateChecker.isDeviceShareBlocked(device) && !device.getStatus().equalsIgnoreCase("offline");
            settingItem.setVisible(isVisible);
            if (isVisible) {
                settingItem.setName(viewRef.get().getContextInfo().getString(R.string.device_manager_device_share));
                Bundle args = new Bundle();
                args.putString("device_id", device.getDeviceId());
                args.putInt("request_code", 40001);
                settingItem.setBundle(args);
                settingItem.setArrowVisible(true);
                model = (F) new DeviceModel();
                // The device-level count is requested through the channel query with an empty
                // channel id.
                model.getChannelShareInfo(device.getDeviceId(), "", task);
            }
        }
    }

    @Override
    public void load() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 40001 with result code 40002 is handled, and the count comes from the
        // share_number extra.
        if (requestCode == 40001 && resultCode == 40002) {
            if (data != null) {
                int shareNumber = data.getIntExtra("share_number", -1);
                // A missing extra reads as -1 and is ignored; 0 shows the "none" text and any
                // other value its digits.
                if (shareNumber >= 0) {
                    settingItem.setContent(shareNumber == 0 ? viewRef.get().getContextInfo().getString(R.string.device_manager_none) : String.valueOf(shareNumber));
                }
            }
        }
    }

    @Override
    public void release() {
        if (task != null) {
            task.cancel();
            task.removeCallbacksAndMessages(null);
            task = null;
        }
        if (model != null) {
            model.release();
            model = null;
        }
    }

    @Override
    public void onItemClick(View view) {
        // Both destinations receive the row's bundle, which holds the ids set by the constructor.
        if (isShared) {
            UnifiedApi.getShareProvider().goShareDetail(settingItem.getBundle());
        } else {
            UnifiedApi.getAppProvider().goDeviceShareActivity((Activity) viewRef.get().getContextInfo(), settingItem.getBundle());
        }
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        // Shared entries show no count, so they ignore share events.
        if (!isShared) {
            Bundle args = settingItem.getBundle();
            if (event instanceof ChannelShareEvent) {
                // A row built from a device also has isChannel false, so it never takes channel
                // events.
                if (isChannel) {
                    ChannelShareEvent channelShareEvent = (ChannelShareEvent) event;
                    // Both the device id and the channel id must match the ids stored in the
                    // bundle, so events for other channels of the same device are ignored.
                    if (TextUtils.equals(args.getString("device_id"), channelShareEvent.channel.getDeviceId()) && TextUtils.equals(args.getString("channel_id"), channelShareEvent.channel.getChannelId())) {
                        String count = channelShareEvent.shareCount;
                        if (TextUtils.equals("0", count)) {
                            settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_none));
                        } else {
                            settingItem.setContent(count);
                        }
                    }
                }
            } else if (event instanceof ApShareEvent) {
                if (!isChannel) {
                    ApShareEvent apShareEvent = (ApShareEvent) event;
                    // The AP row matches on both device_id and ap_id from its bundle before taking
                    // the event's count.
                    if (TextUtils.equals(args.getString("device_id"), apShareEvent.ap.getDeviceId()) && TextUtils.equals(args.getString("ap_id"), apShareEvent.ap.getApId())) {
                        String count = apShareEvent.shareCount;
                        if (TextUtils.equals("0", count)) {
                            settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_none));
                        } else {
                            settingItem.setContent(count);
                        }
                    }
                }
            }
        }
    }
}
