/*
 * Settings screen base that supplies the layout, sets up a title bar with a back button and, in
 * some cases, a second option, and routes title clicks. initViews lets subclasses prepare items
 * and bind the transfer and delete buttons before the base arranges dividers. It then creates a
 * DeviceSettingDialog whose dismissal runs showGuides. When the view is destroyed it posts a
 * DeviceShareEvent carrying the device id and dismisses the dialog.
 */
package com.mm.android.devicemodule.devicemanager.p_setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.utils.DeviceCapabilityUtils;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.devicemodule.devicemanager.helper.DeviceActionHelper;
import com.mm.android.devicemodule.devicemanager.presenter.PresenterFactory;
import com.mm.android.mobilecommon.eventbus.event.DeviceShareEvent;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

import org.greenrobot.eventbus.EventBus;

public abstract class DeviceSettingFragment<T extends DeviceSettingContract.DeviceSettingPresenter> extends BaseDeviceSettingFragment<T>
        implements DeviceSettingContract.DeviceSettingView, CommonTitle.TitleClickListener {
    protected CommonTitle titleBar;
    /**
     * Created in onItemsInflated; dismissed and cleared in onDestroyView.
     */
    private DeviceSettingDialog settingDialog;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_setting, container, false);
    }

    @Override
    public void onBack() {
        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    protected View initTitle(View rootView) {
        titleBar = (CommonTitle) rootView.findViewById(R.id.device_setting_title);
        // In the new style the second slot is 0; otherwise it holds device_detail only while
        // LogUtils.isDebug is true.
        if (DeviceCapabilityUtils.isNewStyle()) {
            titleBar.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_device_setting);
        } else {
            titleBar.initView(R.drawable.mobile_common_title_back, LogUtils.isDebug ? R.string.device_detail : 0, R.string.device_manager_device_setting);
        }
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    @Override
    protected void onItemsInflated() {
        settingDialog = new DeviceSettingDialog(getActivity(), ((DeviceSettingContract.DeviceSettingPresenter) mPresenter).getDeviceId());
        settingDialog.setDialogListener(new DeviceSettingDialog.DialogListener() {
            @Override
            public void onDismiss() {
                showGuides();
            }
        });
    }

    @Override
    protected void initViews(View rootView) {
        // prepareViews runs before the buttons are bound, and all of this runs before
        // arrangeItems.
        prepareViews();
        TextView transference = (TextView) rootView.findViewById(R.id.device_setting_transfer_btn);
        TextView delete = (TextView) rootView.findViewById(R.id.device_setting_delete_btn);
        bindTransferButton(transference);
        bindDeleteButton(delete);
    }

    protected abstract void bindDeleteButton(View delete);

    protected abstract void prepareViews();

    protected abstract void bindTransferButton(View transfer);

    @Override
    public void onOptionClicked(int id) {
        // Id 0 finishes the activity like onBack, id 2 deletes the device only while
        // LogUtils.isDebug is true, other ids do nothing.
        switch (id) {
            case 0:
                if (getActivity() != null)
                    getActivity().finish();
                break;
            case 2:
                if (LogUtils.isDebug) {
                    DeviceActionHelper.deleteDevice(getActivity(), ((DeviceSettingContract.DeviceSettingPresenter) mPresenter).getDeviceId());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 212 returning OK refreshes the device info instead of forwarding the result to the items
        if (requestCode == 212 && resultCode == Activity.RESULT_OK) {
            ((DeviceSettingContract.DeviceSettingPresenter) mPresenter).setDeviceInfo(((DeviceSettingContract.DeviceSettingPresenter) mPresenter).getDeviceId(), "");
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // The base class destroys item presenters first; mPresenter is still used afterwards for
        // the device id.
        super.onDestroyView();
        DeviceShareEvent event = new DeviceShareEvent(DeviceShareEvent.TYPE);
        Bundle bundle = new Bundle();
        // Subscribers read the id under the bundle key "device_id".
        bundle.putString("device_id", ((DeviceSettingContract.DeviceSettingPresenter) mPresenter).getDeviceId());
        event.setExtras(bundle);
        EventBus.getDefault().post(event);
        if (settingDialog != null) {
            settingDialog.dismiss();
            settingDialog = null;
        }
    }

    @Override
    public void initPresenter() {
        // Builds the screen's presenter with this fragment as its view.
        mPresenter = new PresenterFactory<>(this);
    }
}
