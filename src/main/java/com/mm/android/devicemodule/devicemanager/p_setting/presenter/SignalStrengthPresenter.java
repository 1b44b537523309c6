/*
 * Shows the signal strength of a DHAp as a text label in a setting row that cannot be toggled. The
 * constructor keeps the device and AP ids only when the AP is online, has the SigInfo ability, and
 * is not a shared AP while extended mode is on. Each load first calls release, then creates a new
 * DeviceModel and handler and asks the model for the AP's signal readings. The handler turns the
 * first reading's intensity into a weak, normal or strong label, or shows the load-failed text.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import android.os.Message;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.devicemodule.devicemanager.helper.DeviceHelper;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.DataInfo;
import com.mm.android.mobilecommon.entity.SignalStrengthInfo;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;

import java.util.List;

public class SignalStrengthPresenter<T extends DeviceSettingContract.DeviceSettingView> extends BasePresenter<T> {

    /**
     * Created anew on each load and released by release; null before the first load.
     */
    protected IDeviceModel model;
    protected MessageCallback signalCallback;
    protected String deviceId;
    protected String apId;

    public SignalStrengthPresenter(T view, DHAp ap) {
        super(view);
        // All three conditions must hold. For example, a shared AP is hidden only while extended
        // mode is on.
        boolean isSupport = !DeviceStateChecker.isApOffline(ap) && isSignalSupport(ap) && !(DeviceHelper.isExtendedMode() && ap.isShared());
        settingItem.setVisible(isSupport);
        if (isSupport) {
            settingItem.setName(viewRef.get().getContextInfo().getString(R.string.device_manager_signal_strength));
            // Disabled because the row only displays a value. When the row is unsupported,
            // deviceId and apId stay null.
            settingItem.setEnabled(false);
            this.deviceId = ap.getDeviceId();
            this.apId = ap.getApId();
        }
    }

    /**
     * Only a DHAp that reports SigInfo qualifies. A DHChannel, any other DataInfo subtype, or null
     * returns false.
     */
    private boolean isSignalSupport(DataInfo dataInfo) {
        if (dataInfo instanceof DHChannel) {
            return false;
        } else if (dataInfo instanceof DHAp) {
            DHAp ap = (DHAp) dataInfo;
            return ap.hasAbility("SigInfo");
        }
        return false;
    }

    @Override
    public void load() {
        // Each load frees the previous model and callback, then creates new ones.
        release();
        model = new DeviceModel();
        signalCallback = new TimedTaskHandler<T>(viewRef) {

            @Override
            public void onStart() {
                SignalStrengthPresenter.this.showProgressDialog();
            }

            @Override
            protected void onFinish() {
                SignalStrengthPresenter.this.dismissProgressDialog();
            }

            @Override
            protected void handleBusiness(Message msg) {
                // Replies that arrive after the view has become inactive are ignored.
                if (!viewRef.get().isViewActive()) return;
                if (msg.what == 1) {
                    List<SignalStrengthInfo> signalStrengthInfos = (List<SignalStrengthInfo>) msg.obj;
                    // An empty list leaves the row content unchanged, and only the first entry is
                    // used.
                    if (signalStrengthInfos.size() > 0) {
                        SignalStrengthInfo info = signalStrengthInfos.get(0);
                        int intensity = info.getIntensity();
                        String intensityString;
                        // Intensities map in pairs: 0 and 1 to weak, 2 and 3 to normal, 4 and 5 to
                        // strong. For example, 3 shows normal, while anything outside 0 to 5, such
                        // as -1 or 6, shows the load-failed text.
                        switch (intensity) {
                            case 0:
                            case 1:
                                intensityString = viewRef.get().getContextInfo().getString(R.string.mobile_common_weak);
                                break;
                            case 2:
                            case 3:
                                intensityString = viewRef.get().getContextInfo().getString(R.string.mobile_common_normal);
                                break;
                            case 4:
                            case 5:
                                intensityString = viewRef.get().getContextInfo().getString(R.string.mobile_common_strong);
                                break;
                            default:
                                intensityString = viewRef.get().getContextInfo().getString(R.string.device_manager_load_failed);
                                break;
                        }
                        settingItem.setContent(intensityString);
                    }
                } else {
                    // Any what other than 1 counts as a failed read.
                    settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_load_failed));
                }
            }
        };
        // Both ids come from the constructor; the request goes through the model created just
        // above.
        model.getApSignalStrength(deviceId, apId, signalCallback);
    }

    @Override
    public void release() {
        // Cancels the handler before the model is released. load also calls this, so it must
        // tolerate fields that are already null.
        if (signalCallback != null) {
            signalCallback.cancel();
            signalCallback.removeCallbacksAndMessages(null);
            signalCallback = null;
        }
        if (model != null) {
            model.release();
            model = null;
        }
    }
}
