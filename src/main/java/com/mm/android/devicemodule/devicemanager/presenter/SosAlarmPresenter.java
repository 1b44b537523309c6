/*
 * parseIntent reads the pushed alarm and its notify time from the intent, and looks the device up
 * in the device cache. start then fills the page and arms a timeout for whatever is left of the
 * open window, so parseIntent must run first. Ending the alarm and disarming both mark the
 * presenter busy and build their callback through reply. That callback clears the busy flag and,
 * unless release has been called or the page is gone, reports the outcome. The busy and released
 * flags are the state the callbacks share with the page.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;
import android.os.Message;
import android.text.format.DateFormat;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.devicemodule.devicemanager.contract.SosAlarmContract;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * An SOS alarm stays open for 90 s after its push; until then the page offers the device's live
 * view (when it has a channel), ending the alarm (the cloud's alarm cancel) and disarming (the
 * device's "Disarm" scene mode).
 */
public class SosAlarmPresenter<T extends SosAlarmContract.View2> extends BasePresenter<T> implements SosAlarmContract.Presenter {
    /**
     * Length of the open window in milliseconds; 90 * 1000 = 90000.
     */
    private static final int OPEN_TIME = 90 * 1000;
    private UniAlarmMessageInfo message;
    private long notifyTime;
    private DHDevice device;
    /**
     * True from the moment a cancel or disarm request is sent until its callback runs, whether
     * that request succeeded or failed.
     */
    private boolean processing;
    /**
     * Set by release; a reply that arrives afterwards still clears processing but shows nothing.
     */
    private boolean released;

    public SosAlarmPresenter(T view) {
        super(view);
    }

    @Override
    public void parseIntent(Intent intent) {
        message = (UniAlarmMessageInfo) intent.getSerializableExtra("MESSAGE_INFO");
        // Without a notify-time extra, the window counts from the alarm's own time.
        notifyTime = intent.getLongExtra("MESSAGE_NOTIFY_TIME", message.getTime());
        // May be null when the device is not cached; start and goPreview have to allow for that.
        device = UnifiedApi.getDeviceCacheManager().getDevice(message.getDeviceId());
    }

    @Override
    public void start() {
        T view = viewRef.get();
        // Prefers the cached device's name and falls back to the name carried in the alarm.
        view.setTitle(device != null ? device.getName() : message.getName());
        view.setTimeText(DateFormat.format("yyyy-MM-dd HH:mm:ss", message.getTime()).toString());
        view.setInfoText(view.getContextInfo().getString(R.string.device_manager_sos_info, message.getName()));
        // Live view needs a cached device with at least one channel.
        view.setPreviewEnabled(device != null && !device.getChannels().isEmpty());
        // Remaining window = 90000 minus the time since the notification; for example, notified
        // 30000 ms ago gives 60000. Once more than 90 s have passed the value is negative.
        view.scheduleTimeout((int) (OPEN_TIME - (System.currentTimeMillis() - notifyTime)));
    }

    @Override
    public void goPreview() {
        DeviceMainPageHelper.openLivePlayer(device, -1, false);
    }

    @Override
    public void ignoreAlarm(final boolean showResult) {
        processing = true;
        // With showResult false the cancel runs with no dialog, toast or page close.
        UnifiedApi.getAlarmProvider().cancelAlarm(message.getDeviceId(), reply(showResult, R.string.device_manager_sos_ignored));
    }

    @Override
    public void disarm() {
        processing = true;
        UnifiedApi.getDeviceProvider().setSceneMode(message.getDeviceId(), DHDevice.SceneMode.Disarm.name(), reply(true, R.string.device_manager_sos_disarmed));
    }

    /** Ends processing; while the page takes replies, tells the outcome (and closes on success). */
    private MessageCallback reply(final boolean showResult, final int successText) {
        // The dialog goes up before the request is sent; the callback is where it is dismissed.
        if (showResult) {
            viewRef.get().showProgressDialog();
        }
        return new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                processing = false;
                T view = viewRef.get();
                // processing is already cleared above, so even a dropped reply leaves the page
                // able to act again.
                if (released || !showResult || view == null || !view.isViewActive()) {
                    return;
                }
                view.dismissProgressDialog();
                // what == 1 marks success; any other value carries a BusinessException in obj.
                if (msg.what == 1) {
                    view.showToastInfo(successText);
                    view.finishPage();
                } else {
                    view.showToastInfo(ErrorCodeUtils.getErrorMessage((BusinessException) msg.obj, view.getContextInfo()));
                }
            }
        };
    }

    @Override
    public boolean isProcessing() {
        return processing;
    }

    @Override
    public void release() {
        released = true;
    }

    @Override
    public Object getAlarmData() {
        return message;
    }
}
