/*
 * Reads a lock's advanced settings through the device model and writes changes back. loadSettings
 * fires four switch reads and two volume reads, and each reply goes to showSwitch or showVolume.
 * Writes first put the row into its loading state, then call the same helpers with the new value
 * on success or the previous one on failure. Each callback goes through Reply, which drops any
 * answer that arrives after the view is gone or inactive. The volumes map keeps the last known
 * level of each volume key so that a failed write can restore it.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.LockAdvancedContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads each of the lock's advanced settings from the device through the cloud and writes a
 * change back; the page shows a value once the device answered it.
 */
public class LockAdvancedPresenter<T extends LockAdvancedContract.LockAdvancedView> extends BasePresenter<T> implements LockAdvancedContract.Presenter {
    /**
     * Indexed by the volume level: 0 is mute, 1 to 5 are the named levels. A level read from the
     * device is used directly as an index.
     */
    private static final int[] VOLUME_NAMES = {R.string.device_manager_mute, R.string.device_manager_volum_1, R.string.device_manager_volum_2,
            R.string.device_manager_volum_3, R.string.device_manager_volum_4, R.string.device_manager_volum_5};
    private final DeviceModel model = new DeviceModel();
    /**
     * Last known level per key ("talksound", "playsound"), filled by successful reads and writes.
     */
    private final Map<String, Integer> volumes = new HashMap<>();
    private String deviceId;
    private String channelId;
    /**
     * Set as soon as loading starts, so the view can ask isLoaded before requesting again.
     */
    private boolean loaded;

    public LockAdvancedPresenter(T view) {
        super(view);
    }

    @Override
    public void init(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
        channelId = intent.getStringExtra("channel_id");
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void loadSettings() {
        loaded = true;
        T view = viewRef.get();
        // Only touch opening, wide dynamic, open door push and the two volumes are disabled; face
        // opening stays editable. All six values are still read.
        if (!DeviceStateChecker.isSeniorConfigurable(model.getChannel(deviceId, channelId))) {
            view.disableTouchOpening();
            view.disableWideDynamic();
            view.disableOpenDoorPush();
            view.disableTalkVolume();
            view.disablePromptVolume();
        }
        loadSwitch("faceOpening");
        loadSwitch("touchOpening");
        loadSwitch("openDoorPush");
        loadSwitch("wideDynamic");
        loadVolume("talksound");
        loadVolume("playsound");
    }

    private void loadSwitch(final String name) {
        model.getLockSetting(deviceId, channelId, name, new Reply() {
            @Override
            void onReply(T view, Message msg) {
                // A failed read passes null, which showSwitch treats as a load failure.
                showSwitch(view, name, msg.what == 1 ? (Boolean) msg.obj : null);
            }
        });
    }

    /** Shows the switch's state (null: its loading failed). */
    private void showSwitch(T view, String name, Boolean checked) {
        if ("faceOpening".equals(name)) {
            view.setFaceOpeningLoading(false);
            if (checked != null) view.setFaceOpeningChecked(checked);
        } else if ("touchOpening".equals(name)) {
            view.setTouchOpeningLoading(false);
            if (checked != null) view.setTouchOpeningChecked(checked);
        } else if ("openDoorPush".equals(name)) {
            view.setOpenDoorPushLoading(false);
            if (checked != null) view.setOpenDoorPushChecked(checked);
        } else {
            view.setWideDynamicLoading(false);
            if (checked != null) view.setWideDynamicChecked(checked);
        }
        if (checked == null) {
            view.showLoadFailed();
        }
    }

    private void loadVolume(final String key) {
        model.getLockSetting(deviceId, channelId, key, new Reply() {
            @Override
            void onReply(T view, Message msg) {
                // -1 marks a failed read for showVolume.
                showVolume(view, key, msg.what == 1 ? ((Number) msg.obj).intValue() : -1);
            }
        });
    }

    private void showVolume(T view, String key, int level) {
        boolean talk = "talksound".equals(key);
        if (talk) view.setTalkVolumeLoading(false);
        else view.setPromptVolumeLoading(false);
        if (level < 0) {
            if (talk) view.showTalkVolumeLoadFailed();
            else view.showPromptVolumeLoadFailed();
            return;
        }
        // Stored before display. Example: a level of 3 saves 3 and shows device_manager_volum_3.
        volumes.put(key, level);
        if (talk) view.setTalkVolumeName(VOLUME_NAMES[level]);
        else view.setPromptVolumeName(VOLUME_NAMES[level]);
    }

    @Override
    public int getVolume(String key) {
        Integer level = volumes.get(key);
        // An unknown key or a level never loaded reads as 0, which is mute.
        return level == null ? 0 : level;
    }

    @Override
    public void setVolume(final String key, final int level) {
        T view = viewRef.get();
        if ("talksound".equals(key)) view.setTalkVolumeLoading(true);
        else view.setPromptVolumeLoading(true);
        model.setLockSetting(deviceId, channelId, key, level, new Reply() {
            @Override
            void onReply(T view, Message msg) {
                if (msg.what != 1) {
                    view.showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1, view.getContextInfo()));
                }
                // On failure the row goes back to getVolume(key): the last known level, or 0 if
                // none was ever loaded.
                showVolume(view, key, msg.what == 1 ? level : getVolume(key));
            }
        });
    }

    private void setSwitch(final String name, final boolean enabled) {
        model.setLockSetting(deviceId, channelId, name, enabled, new Reply() {
            @Override
            void onReply(T view, Message msg) {
                if (msg.what != 1) {
                    view.showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1, view.getContextInfo()));
                }
                // On failure the switch is shown as the opposite of the requested state.
                showSwitch(view, name, msg.what == 1 ? enabled : !enabled);
            }
        });
    }

    @Override
    public void setFaceOpeningEnabled(boolean enabled) {
        viewRef.get().setFaceOpeningLoading(true);
        setSwitch("faceOpening", enabled);
    }

    @Override
    public void setTouchOpeningEnabled(boolean enabled) {
        viewRef.get().setTouchOpeningLoading(true);
        setSwitch("touchOpening", enabled);
    }

    @Override
    public void setOpenDoorPushEnabled(boolean enabled) {
        viewRef.get().setOpenDoorPushLoading(true);
        setSwitch("openDoorPush", enabled);
    }

    @Override
    public void setWideDynamicEnabled(boolean enabled) {
        viewRef.get().setWideDynamicLoading(true);
        setSwitch("wideDynamic", enabled);
    }

    @Override
    public void destroy() {
        model.release();
    }

    /**
     * Checks for a live, active view before onReply, so onReply implementations use the view
     * without checks of their own.
     */
    private abstract class Reply extends MessageCallback {
        abstract void onReply(T view, Message msg);

        @Override
        protected void handleBusiness(Message msg) {
            T view = viewRef.get();
            if (view != null && view.isViewActive()) {
                onReply(view, msg);
            }
        }
    }
}
