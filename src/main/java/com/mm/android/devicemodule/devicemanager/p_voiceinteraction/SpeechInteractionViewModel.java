/*
 * Presents one switch row backed by the device's "voice-interaction" function switch, with an
 * empty channel argument. Loading the page and tapping the switch both go through send. A load
 * asks the device for the current state, and a tap writes the opposite of the row's checked state.
 * Only the newest callback is kept, because each new send cancels the previous one and release
 * cancels whatever is pending. On success the row's check and the view's showSettings follow the
 * state. On failure a tap shows a toast, while a load writes a failure text into the row.
 */
package com.mm.android.devicemodule.devicemanager.p_voiceinteraction;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.SpeechInteractionContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.BasePresenter;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * The voice interaction switch row of its page, on the device's "voice-interaction" function (as
 * the more-settings row has it); the page's other settings open while it is on.
 */
public class SpeechInteractionViewModel extends BasePresenter<SpeechInteractionContract.View> {
    private static final String FUNCTION = "voice-interaction";

    private final DHDevice device;
    private final IDeviceModel model = new DeviceModel();
    private MessageCallback task;

    public SpeechInteractionViewModel(SpeechInteractionContract.View view, DHDevice device) {
        super(view);
        this.device = device;
        // settingItem comes from BasePresenter. Its name is taken from the view's context when the
        // presenter is built.
        settingItem.setName(view.getContextInfo().getString(R.string.device_manager_voice_interaction));
    }

    /** Loads the switch; the page's arguments hold nothing more it needs. */
    public void initData(Bundle arguments) {
        load();
    }

    @Override
    public void load() {
        send(false);
    }

    @Override
    public void onSwitchClick(View view) {
        send(true);
    }

    private void send(final boolean toggle) {
        // The earlier callback is cancelled before it is replaced, so task always refers to the
        // newest request.
        if (task != null) {
            task.cancel();
        }
        // For a tap, enable is the inverse of the row: a checked row sends false. For a load,
        // enable is never sent.
        final boolean enable = toggle ? !settingItem.isChecked() : settingItem.isChecked();
        task = new TimedTaskHandler<SpeechInteractionContract.View>(viewRef) {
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
                // A what value of 1 means success, and any other value means failure.
                if (msg.what != 1) {
                    if (toggle) {
                        viewRef.get().showToastInfo(R.string.mobile_common_bec_operate_fail);
                    } else {
                        settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_load_failed));
                    }
                    return;
                }
                // A tap trusts the value it sent. A load takes the device's state from msg.obj as
                // a Boolean.
                boolean on = toggle ? enable : (Boolean) msg.obj;
                settingItem.setChecked(on);
                viewRef.get().showSettings(on);
                if (toggle) {
                    // Only a tap reports the result to the view; a load just shows the state.
                    viewRef.get().setInteractionResult(on);
                }
            }
        };
        if (toggle) {
            // The same FUNCTION name and empty channel are used for both reading and writing, so
            // both reach the same switch.
            model.setFunctionSwitchStatus(device.getDeviceId(), "", FUNCTION, enable, task);
        } else {
            model.getFunctionSwitchStatus(device.getDeviceId(), "", FUNCTION, task);
        }
    }

    @Override
    public void release() {
        // Cancelling first keeps a late reply from reaching a page that is being released.
        if (task != null) {
            task.cancel();
        }
        model.release();
    }
}
