/*
 * Device log switch screen: binds a DeviceLogSwitchPresenter to a data-binding layout, lets the
 * presenter load, and on back hands the presenter's log state to the calling activity as its
 * result. newInstance packs the device and the current enable flag. initData builds the presenter
 * from them, binds it to the layout, and loads. onDestroyView unbinds the same binding.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.databinding.BindingHolder;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.DeviceLogSwitchPresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.widget.CommonTitle;

public class DeviceLogFragment<T extends com.mm.android.mobilecommon.base.mvp.MvpPresenter> extends com.mm.android.devicemodule.devicemanager.base.BaseDeviceFragment<T>
        implements com.mm.android.mobilecommon.base.mvp.IBaseView, CommonTitle.TitleClickListener {

    protected View rootView;
    protected DeviceLogSwitchPresenter presenter;
    protected CommonTitle title;

    @Override
    protected void initViews(View rootView) {

    }

    @Override
    public void createPresenter() {

    }

    @Override
    protected View initTitle(View rootView) {
        title = (CommonTitle) rootView.findViewById(R.id.device_log_title);
        title.initView(R.drawable.mobile_common_nav_icon_back, 0, R.string.device_manager_device_log);
        title.setOnTitleClickListener(this);
        return title;
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            // The enable flag becomes -1 when the argument is missing; the binding created here is
            // fetched again in onDestroyView.
            presenter = new DeviceLogSwitchPresenter<>(this, (DHDevice) getArguments().getSerializable("DHDEVICE_INFO"), getArguments().getInt("DEVICE_LOG_ENABLE", -1));
            ((BindingHolder) androidx.databinding.DataBindingUtil.bind(rootView.findViewById(R.id.device_log))).setPresenter(presenter);
            presenter.load();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_device_log, container, false);
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Sets RESULT_OK with the presenter's current log state; returning false lets normal back
        // handling go on afterward.
        if (getActivity() != null) {
            Intent data = new Intent();
            data.putExtra("DEVICE_LOG_ENABLE", presenter.getLogState());
            getActivity().setResult(Activity.RESULT_OK, data);
        }
        return false;
    }

    public static DeviceLogFragment newInstance(DHDevice device, int enable) {
        DeviceLogFragment fragment = new DeviceLogFragment<>();
        Bundle args = new Bundle();
        args.putSerializable("DHDEVICE_INFO", device);
        args.putInt("DEVICE_LOG_ENABLE", enable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            // Falls through to default, which only breaks, so the effect is the same.
            case CommonTitle.ID_LEFT:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Gets the binding attached to the device_log view in initData so it can be released.
        BindingHolder holder = (BindingHolder) androidx.databinding.DataBindingUtil.getBinding(rootView.findViewById(R.id.device_log));
        holder.unbind();
    }
}
