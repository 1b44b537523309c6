/*
 * Serves two pages with one presenter: a custom-ring list for the ring type in the intent, and a
 * chime-ring picker for the device. The bound view decides which methods apply. ringsView and
 * chimeView cast the same view reference, so each method must be called only while its own kind of
 * view is bound. parseIntent, or handleIntent, which forwards to it, must run first. It stores the
 * device id, the relate type (device unless TYPE is given) and the cached device that
 * isCustomRingSupported reads. Each request shows a progress dialog and reports failure as a
 * toast, except playRing, which runs with no feedback.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.RingConfigContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.entity.RingsInfo;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.ring.RingstoneConfig;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.List;

/**
 * The rings of a device, for two pages under one name: a device's custom rings (its voice replies
 * for "TYPE" reply; constract.RingConfigContract) and the ring its chimes play when the doorbell
 * is pressed (contract.RingConfigContract).
 */
public class RingConfigPresenter<T extends IBaseView> extends BasePresenter<T>
        implements com.mm.android.devicemodule.devicemanager.constract.RingConfigContract.Presenter, RingConfigContract.Presenter {
    private final IDeviceModel model = new DeviceModel();
    private String deviceId;
    /**
     * Default when the intent has no TYPE extra. Its name() is the ring type sent with getRings,
     * setRing and deleteRing.
     */
    private DHDevice.RelateType type = DHDevice.RelateType.device;
    /**
     * Set only in parseIntent, from the device cache; isCustomRingSupported reads it.
     */
    private DHDevice device;

    public RingConfigPresenter(T view) {
        super(view);
    }

    private com.mm.android.devicemodule.devicemanager.constract.RingConfigContract.View ringsView() {
        return (com.mm.android.devicemodule.devicemanager.constract.RingConfigContract.View) viewRef.get();
    }

    private RingConfigContract.View chimeView() {
        return (RingConfigContract.View) viewRef.get();
    }

    @Override
    public void parseIntent(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
        if (intent.getSerializableExtra("TYPE") != null) {
            type = (DHDevice.RelateType) intent.getSerializableExtra("TYPE");
        }
        device = UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
    }

    @Override
    public void handleIntent(Intent intent) {
        // Both contracts declare an intent entry point under different names; this one delegates,
        // so either page sets the same state.
        parseIntent(intent);
    }

    private boolean reply() {
        return type == DHDevice.RelateType.reply;
    }

    /** Voice replies are all played on demand; only alarm rings have one in use. */
    @Override
    public boolean isSelectable() {
        return !reply();
    }

    @Override
    public boolean isCustomRingSupported() {
        // A read-only device never allows it. Otherwise voice replies always do, and any other
        // type needs the CustomRing ability. Example: type device on a writable device without
        // CustomRing gives false.
        return !ViewReply.isReadOnly(device) && (reply() || device.hasAbility("CustomRing"));
    }

    /**
     * Each text getter below picks the reply wording when the type is reply and the ring wording
     * for every other type.
     */
    @Override
    public int getTitleRes() {
        return reply() ? R.string.device_manager_voice_reply : R.string.device_manager_ring_setting;
    }

    @Override
    public int getSubmitText() {
        return reply() ? R.string.device_manager_add_reply : R.string.device_manager_add_ringtone;
    }

    @Override
    public int getDeleteTip() {
        return reply() ? R.string.device_manager_reply_delete_tip : R.string.device_manager_ring_delete_tip;
    }

    @Override
    public int getLimitTip() {
        return reply() ? R.string.device_manager_reply_is_limit : R.string.device_manager_ring_is_limit;
    }

    @Override
    public void requestRingtones() {
        final IBaseView view = viewRef.get();
        view.showProgressDialog();
        // type.name() is sent as the ring kind, e.g. "reply" for voice replies or "device" by
        // default.
        model.getRings(deviceId, type.name(), new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                ringsView().showRingtones((RingstoneConfig) result);
            }

            @Override
            void onFailure(int code) {
                view.dismissProgressDialog();
                view.showToastInfo(R.string.device_manager_load_failed);
            }
        });
    }

    @Override
    public void setRingtone(int index, final String name) {
        final IBaseView view = viewRef.get();
        view.showProgressDialog();
        model.setRing(deviceId, type.name(), index, new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                ringsView().finishWithRingtone(name, true);
            }

            @Override
            void onFailure(int code) {
                view.dismissProgressDialog();
                view.showToastInfo(R.string.device_manager_operate_failed);
            }
        });
    }

    @Override
    public void deleteRingtone(int index) {
        final IBaseView view = viewRef.get();
        view.showProgressDialog();
        model.deleteRing(deviceId, type.name(), index, new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                // A delete is followed by a full reload instead of removing the row, so the list
                // shows the device's state. requestRingtones opens its own progress dialog.
                requestRingtones();
            }

            @Override
            void onFailure(int code) {
                view.dismissProgressDialog();
                view.showToastInfo(R.string.device_manager_operate_failed);
            }
        });
    }

    @Override
    public void loadRings() {
        final IBaseView view = viewRef.get();
        view.showProgressDialog();
        // Chime side: the ring list comes back as RingsInfo entries rather than as a
        // RingstoneConfig.
        model.getChimeRings(deviceId, new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                chimeView().showRings((List<RingsInfo>) result);
            }

            @Override
            void onFailure(int code) {
                view.dismissProgressDialog();
                view.showToastInfo(R.string.device_manager_load_failed);
            }
        });
    }

    @Override
    public void playRing(int index) {
        // The same model call as saveRing, but with true and no feedback. There is no progress
        // dialog and both outcomes are ignored, so a failed play is silent.
        model.setChimeRing(deviceId, index, true, new ViewReply(viewRef.get()) {
            @Override
            void onSuccess(Object result) {
            }

            @Override
            void onFailure(int code) {
            }
        });
    }

    @Override
    public void saveRing(int index) {
        final IBaseView view = viewRef.get();
        view.showProgressDialog();
        model.setChimeRing(deviceId, index, false, new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                // The page closes only once the device has accepted the ring; on failure it stays
                // open and shows a toast.
                chimeView().finishActivity();
            }

            @Override
            void onFailure(int code) {
                view.dismissProgressDialog();
                view.showToastInfo(R.string.device_manager_operate_failed);
            }
        });
    }

    @Override
    public void destroy() {
        model.release();
    }
}
