/*
 * Hosts the linkage scout siren screen, whose content is driven by data binding to a
 * LinkageScoutSirenPresenterImpl built from the DHAp in the arguments. onCreateView keeps the
 * inflated root, which createAnchorView and initData both read, so it must run before them.
 * initData binds the presenter to the linkage_scout_siren view and calls load. onDestroyView
 * unbinds that binding again.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.p_subpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.databinding.BindingHolder;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragment;
import com.mm.android.devicemodule.devicemanager.contract.LinkageScoutSirenContract;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.BasePresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.LinkageScoutSirenPresenterImpl;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.widget.CommonTitle;

public class LinkageScoutSirenFragment<T extends MvpPresenter> extends BaseManagerFragment<T> implements LinkageScoutSirenContract.IView, CommonTitle.TitleClickListener {
    private DHAp apInfo;
    private View rootView;
    protected CommonTitle titleBar;

    /**
     * The access point travels in the arguments under DHAP_INFO, where onCreate and initData read
     * it.
     */
    public static LinkageScoutSirenFragment newInstance(DHAp apInfo) {
        LinkageScoutSirenFragment ret = new LinkageScoutSirenFragment();
        Bundle args = new Bundle();
        args.putSerializable("DHAP_INFO", apInfo);
        ret.setArguments(args);
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("DHAP_INFO")) {
            apInfo = (DHAp) getArguments().getSerializable("DHAP_INFO");
        }
        // Without an access point the host activity is closed.
        if (apInfo == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_linkage_scout_siren, container, false);
        return rootView;
    }

    @Override
    protected View createAnchorView(View view) {
        // Looks up the title inside rootView, so onCreateView has to run first.
        titleBar = (CommonTitle) rootView.findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_linkage_scout_siren);
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void initData() {
        if (getArguments() == null) return;
        // The presenter gets the DHAp read again from the arguments, not the apInfo field.
        BasePresenter presenter = new LinkageScoutSirenPresenterImpl(this, (DHAp) getArguments().getSerializable("DHAP_INFO"));
        // Binds the existing linkage_scout_siren view, attaches the presenter to it, and only then
        // starts loading.
        BindingHolder binding = DataBindingUtil.bind(rootView.findViewById(R.id.linkage_scout_siren));
        binding.setPresenter(presenter);
        presenter.load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is null when initData returned early without arguments, so the null check is
        // needed before unbinding.
        BindingHolder binding = DataBindingUtil.getBinding(rootView.findViewById(R.id.linkage_scout_siren));
        if (binding != null) {
            binding.unbind();
        }
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.ID_LEFT) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }
}
