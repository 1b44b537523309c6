/*
 * Hosts the sound localization setting for one channel: the channel passed to newInstance is given
 * to a SoundLocalizationPresenter, which is attached by data binding to the smart_locate view and
 * then loaded.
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
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.BasePresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.SoundLocalizationPresenter;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.widget.CommonTitle;

public class SmartLocateFragment<T extends MvpPresenter> extends BaseDeviceFragment<T> implements IBaseView, CommonTitle.TitleClickListener {

    protected CommonTitle titleBar;
    protected View rootView;

    public static SmartLocateFragment newInstance(DHChannel channel) {
        SmartLocateFragment fragment = new SmartLocateFragment();
        Bundle args = new Bundle();
        args.putSerializable("DHCHANNEL_INFO", channel);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept because initPresenter finds the view to bind through it, so the layout
        // must be inflated before the presenter is set up.
        rootView = inflater.inflate(R.layout.fragment_smart_locate, container, false);
        return rootView;
    }

    @Override
    protected View initTitle(View view) {
        titleBar = (CommonTitle) view.findViewById(R.id.smart_locate_title);
        titleBar.initView(R.drawable.mobile_common_nav_icon_back, 0, R.string.device_manager_sound_localization);
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    @Override
    protected void initPresenter() {
        // Without arguments no presenter is created or bound, and the page shows only its layout.
        if (getArguments() != null) {
            BasePresenter presenter = new SoundLocalizationPresenter<>(this, (DHChannel) getArguments().getSerializable("DHCHANNEL_INFO"));
            BindingHolder holder = (BindingHolder) DataBindingUtil.bind(rootView.findViewById(R.id.smart_locate));
            holder.setPresenter(presenter);
            presenter.load();
        }
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onTitleClick(int action) {
        switch (action) {
            case CommonTitle.ID_LEFT:
                // The back button goes through onBackPressed, so the activity's normal back
                // handling applies instead of finishing it outright.
                if (null != getActivity())
                    getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }
}
