/*
 * Edits either a device name or a channel name on the shared name screen. The presenter reads the
 * intent first, and its canSave() result picks the mode: false means device name, true means
 * channel name. The mode sets the hint, the title and the result key. Saving logs a statistics
 * event, hides the keyboard and hands the name to the presenter, which answers through
 * returnResult. returnResult sets an OK result, posts a MODIFY_DEVICE_INFO event and finishes.
 */
package com.mm.android.devicemodule.devicemanager.p_deviceinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.ModifyNameContract;
import com.mm.android.devicemodule.devicemanager.presenter.DeviceNamePresenter;
import com.mm.android.mobilecommon.eventbus.event.common.NotificationEvent;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description:修改设备名称界面 <br/>
 */
public class ModifyDeviceNameActivity<T extends ModifyNameContract.Presenter> extends BaseModifyNameActivity<T> implements ModifyNameContract.View {

    @Override
    public void showDeviceName(String deviceName) {
        setNameText(deviceName);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // parseIntent has to run before canSave is called, because the mode comes from the intent.
        presenter.parseIntent(getIntent());
        if (!presenter.canSave()) {
            setHintRes(R.string.device_manager_input_device_name);
            titleBar.setTitleTextCenter(R.string.device_manager_device_name);
        } else {
            setHintRes(R.string.device_manager_input_channel_name);
            titleBar.setTitleTextCenter(R.string.device_manager_channel_name);
        }

    }

    @Override
    public void saveName(String name) {
        UnifiedApi.getStatistics().onEvent("E20_device_deviceDetail_setName", "E20_device_deviceDetail_setName");
        hideInputMethod();
        presenter.saveName(name);

    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard from the content view's window when the input method is active or
        // some view has focus.
        if (imm.isActive() || getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void createPresenter() {
        presenter = (T) new DeviceNamePresenter<>(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onPause() {
        super.onPause();

        // The keyboard is also hidden every time the screen pauses, using the name field's window
        // token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
            }
        }
    }

    /**
     * 返回
     */
    @Override
    public void returnResult() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        // Uses the same canSave test as initViews, so the key matches the mode shown. The key is
        // DEVICE_NAME or CHANNEL_NAME, and it carries the trimmed input in both the result intent
        // and the event bundle.
        if (!presenter.canSave()) {
            intent.putExtra("DEVICE_NAME", getInputName());
            bundle.putString("DEVICE_NAME", getInputName());
        } else {
            intent.putExtra("CHANNEL_NAME", getInputName());
            bundle.putString("CHANNEL_NAME", getInputName());
        }
        setResult(RESULT_OK, intent);

        EventBus.getDefault().post(new NotificationEvent("MODIFY_DEVICE_INFO", bundle));
        finish();
    }
}
