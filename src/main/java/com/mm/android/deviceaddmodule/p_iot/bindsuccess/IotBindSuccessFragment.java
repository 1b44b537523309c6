/*
 * Shows the naming screen after a device is bound. The user edits a name held to an emoji filter
 * and a 20-character cap, and the next button asks the presenter to rename the device, which reads
 * the text back through getDeviceName. The presenter fills in a suggested name through
 * setDeviceName and reports the end of the flow through onBindComplete, which logs the add result
 * and sometimes moves on to the main page. Once a presenter exists, back never leaves the screen
 * directly; it ends the bind through the presenter instead.
 */
package com.mm.android.deviceaddmodule.p_iot.bindsuccess;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.contract.IotBindSuccessContract;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.event.DeviceAddEvent;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.deviceaddmodule.presenter.IotBindSuccessPresenter;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.utils.EmojiInputFilter;
import com.mm.android.mobilecommon.utils.MaxLengthInputFilter;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.greenrobot.eventbus.EventBus;

public class IotBindSuccessFragment extends BaseDevAddFragment implements
        View.OnClickListener, IotBindSuccessContract.View {
    //views
    ClearEditText nameInput;
    /**
     * Cap passed to MaxLengthInputFilter for the device name field.
     */
    private final int maxNameLength = 20;
    private TextView nextButton;
    //data
    private IotBindSuccessContract.Presenter presenter;

    public static IotBindSuccessFragment newInstance() {
        IotBindSuccessFragment fragment = new IotBindSuccessFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iot_bind_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title bar is set to the BLANKALL mode for this screen as soon as its view exists.
        DeviceAddHelper.setTitleMode(DeviceAddHelper.TitleMode.BLANKALL);
    }

    @Override
    protected void initViews(View rootView) {
        nameInput = (ClearEditText) rootView.findViewById(R.id.device_name_input);
        nextButton = (TextView) rootView.findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        // The pattern is a set of Unicode code-point ranges handed to EmojiInputFilter; it is
        // applied together with the length cap as the field's only input filters.
        String emoj = "[\\x{1F300}-\\x{1F5FF}\\x{1F600}-\\x{1F64F}\\x{1F900}-\\x{1F9FF}\\x{1F680}-\\x{1F6FF}\\x{2600}-\\x{26FF}\\x{2700}-\\x{27BF}]";
        nameInput.setFilters(new InputFilter[]{new EmojiInputFilter(emoj), new MaxLengthInputFilter(maxNameLength)});
    }

    @Override
    protected void initData() {
        presenter = new IotBindSuccessPresenter(this);
    }

    @Override
    public boolean isBackPressBlocked() {
        // With a presenter present, back is consumed and the bind is finished with true; only
        // before initData has run does the base class decide.
        if (null != presenter) {
            presenter.finishBind(true);
            return true;
        }
        return super.isBackPressBlocked();
    }

    @Override
    public void onBindComplete(boolean isModify) {
        DeviceAddInfo entity = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        // The add result is reported as a success with code 10, and the elapsed time is the time
        // since DeviceAddHelper.bindStartTime in milliseconds.
        DeviceAddHelper.reportAddResult(true, "", "deviceBind", "","deviceBind", String.valueOf(System.currentTimeMillis() - DeviceAddHelper.bindStartTime), DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceSn(),
                DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceModel(),10);
        // Leaving for the main page needs any one of three things: no record-save days on the
        // device info, a completed rename, or cloud storage disabled in OemConfig. Otherwise this
        // method only reports and stays on the page.
        if (TextUtils.isEmpty(entity.getRecordSaveDays()) || isModify || !OemConfig.getInstance().isCloudStorageEnabled()) {
            EventBus.getDefault().post(new DeviceAddEvent(DeviceAddEvent.DEVICE_BIND_SUCCESS));
            UnifiedApi.getAppProvider().startMainPage(getContext());
        }
    }

    @Override
    public void setDeviceName(String deviceName) {
        // An empty suggestion leaves whatever the field already holds.
        if (TextUtils.isEmpty(deviceName))
            return;
        nameInput.setText(deviceName);
        // The cursor is moved to the end of the inserted name so typing appends to it.
        if (!TextUtils.isEmpty(nameInput.getText().toString()))
            nameInput.setSelection(nameInput.getText().toString().length());
    }

    @Override
    public String getDeviceName() {
        // Trimmed, so a name of only spaces reaches the presenter as an empty string.
        return nameInput.getText().toString().trim();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view.getId() == R.id.next) {
            presenter.modifyDeviceName();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
