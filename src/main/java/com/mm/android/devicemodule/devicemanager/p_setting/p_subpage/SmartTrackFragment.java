/*
 * Hosts the smart tracking setting for one channel, with an optional auto zoom section.
 * initPresenter binds a SmartTrackPresenter, built from the channel argument, to the smart_track
 * view and loads it. showAutoZoom later creates, binds and loads an AutoZoomPresenter on demand.
 * The auto zoom view starts hidden and is shown only while it is requested and supported.
 * onDestroyView unbinds both bindings and destroys the auto zoom presenter, so a new view starts
 * with a fresh one.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import androidx.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.databinding.BindingHolder;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceFragment;
import com.mm.android.devicemodule.devicemanager.contract.AutoZoomContract;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.AutoZoomPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.BasePresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.SmartTrackPresenter;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.widget.CommonTitle;

public class SmartTrackFragment<T extends MvpPresenter> extends BaseDeviceFragment<T> implements AutoZoomContract.AutoZoomListener, CommonTitle.TitleClickListener {

    protected CommonTitle titleBar;
    protected View rootView;
    /**
     * Created lazily by showAutoZoom and reset to null in onDestroyView.
     */
    protected AutoZoomPresenter zoomPresenter;
    protected View autoZoomView;

    public static SmartTrackFragment newInstance(DHChannel channel) {
        SmartTrackFragment fragment = new SmartTrackFragment();
        Bundle args = new Bundle();
        args.putSerializable("DHCHANNEL_INFO", channel);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_smart_track, container, false);
        return rootView;
    }

    @Override
    protected void initViews(View view) {
        // Hidden until showAutoZoom(true) finds the feature supported.
        autoZoomView = rootView.findViewById(R.id.auto_zoom);
        autoZoomView.setVisibility(View.GONE);
    }

    /**
     * The auto zoom presenter is created once per view, on the first showAutoZoom(true). It is bound and
     * started only if its model reports support. Later calls only change visibility, using the
     * same presenter.
     */
    @Override
    public void showAutoZoom(boolean isVisible) {
        if (isVisible) {
            if (zoomPresenter == null) {
                zoomPresenter = new AutoZoomPresenter<>(this, (DHChannel) getArguments().getSerializable("DHCHANNEL_INFO"));
                if (zoomPresenter.getModel().isSupported()) {
                    BindingHolder autoZoomBindingHolder = (BindingHolder) DataBindingUtil.bind(autoZoomView);
                    autoZoomBindingHolder.setPresenter(zoomPresenter);
                    zoomPresenter.load();
                }
            }
            // Visibility follows the model's support on every call, so an unsupported device keeps
            // the view hidden even though a presenter exists.
            autoZoomView.setVisibility(zoomPresenter.getModel().isSupported() ? View.VISIBLE : View.GONE);
        } else {
            autoZoomView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The smart_track binding was created in initPresenter and is released here together with
        // the view.
        BindingHolder holder = (BindingHolder) DataBindingUtil.getBinding(rootView.findViewById(R.id.smart_track));
        holder.unbind();
        BindingHolder autoZoomBindingHolder = (BindingHolder) DataBindingUtil.getBinding(autoZoomView);
        // The auto zoom view is only bound when the device supports it
        if (autoZoomBindingHolder != null) {
            autoZoomBindingHolder.unbind();
        }
        if (zoomPresenter != null) {
            // Destroying and clearing the presenter makes the next showAutoZoom(true) on a new
            // view build and bind a new one.
            zoomPresenter.destroy();
            zoomPresenter = null;
        }
    }

    @Override
    protected void initPresenter() {
        if (getArguments() != null) {
            // The fragment itself is passed to the presenter together with the channel stored
            // under DHCHANNEL_INFO.
            BasePresenter presenter = new SmartTrackPresenter<>(this, (DHChannel) getArguments().getSerializable("DHCHANNEL_INFO"));
            BindingHolder holder = (BindingHolder) DataBindingUtil.bind(rootView.findViewById(R.id.smart_track));
            holder.setPresenter(presenter);
            presenter.load();
        }
    }

    @Override
    protected View initTitle(View view) {
        titleBar = (CommonTitle) view.findViewById(R.id.smart_track_title);
        titleBar.initView(R.drawable.mobile_common_nav_icon_back, 0, R.string.device_manager_smart_track);
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }


    @Override
    public void initData() {

    }

    @Override
    public void onTitleClick(int action) {
        switch (action) {
            case CommonTitle.ID_LEFT:
                // Back goes through onBackPressed rather than finishing the activity.
                if (null != getActivity())
                    getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }
}
