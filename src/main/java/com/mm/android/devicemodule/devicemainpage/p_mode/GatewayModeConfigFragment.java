/*
 * Shows the gateway's access points, grouped in an always-expanded list, and lets the user tick
 * each one for a mode. The presenter saves the result. initData hands the intent to the presenter
 * and then asks it to load the list. The presenter answers through showApList or showEmptyView and
 * enables saving through setSaveEnabled. Leaving while save is enabled asks the user to confirm
 * losing the changes.
 */
package com.mm.android.devicemodule.devicemainpage.p_mode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.adapter.ModeApAdapter;
import com.mm.android.devicemodule.devicemainpage.contract.GatewayModeConfigContract;
import com.mm.android.devicemodule.devicemainpage.p_detail.entity.ApGroupInfo;
import com.mm.android.devicemodule.devicemainpage.presenter.GatewayModeConfigPresenter;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.List;

public class GatewayModeConfigFragment<T extends GatewayModeConfigContract.IPresenter> extends BaseMvpFragment<T> implements GatewayModeConfigContract.IView,CommonTitle.TitleClickListener {

    protected CommonTitle titleBar;
    protected TextView saveTv;
    protected TextView modeConfigTipTv;
    protected View emptyContainer;
    protected ImageView emptyIv;
    protected TextView emptyTv;
    protected ExpandableListView apList;
    /**
     * Binds group and child layouts and reports each tick through OnApCheckListener.
     */
    protected ModeApAdapter apAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_arc_mode_config, container, false);
    }

    @Override
    protected void initViews(View view) {
        initTitleBar(view);
        emptyContainer = view.findViewById(R.id.empty_container);
        modeConfigTipTv = (TextView) view.findViewById(R.id.mode_config_tip_tv);
        emptyIv = (ImageView) view.findViewById(R.id.empty_iv);
        emptyTv = (TextView) view.findViewById(R.id.empty_tv);
        saveTv = (TextView) view.findViewById(R.id.tv_save);
        // Save starts disabled, so leaving before any change exits without a prompt.
        setSaveEnabled(false);
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ((GatewayModeConfigContract.IPresenter) presenter).saveConfig();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        apList = (ExpandableListView) view.findViewById(R.id.ap_list);
        apAdapter = new ModeApAdapter(getActivity(), R.layout.mode_ap_group, R.layout.mode_ap_item);
        apAdapter.setOnApCheckListener(new ModeApAdapter.OnApCheckListener() {
            @Override
            public void onApCheck(int position, boolean checked) {
                ((GatewayModeConfigContract.IPresenter) presenter).setApChecked(position, checked);
            }
        });
        apList.setAdapter(apAdapter);
        // A null indicator removes the expand arrow, since groups cannot be collapsed.
        apList.setGroupIndicator(null);
        // 分组始终展开，点击分组不收起
        apList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            @SensorsDataInstrumented
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                SensorsDataAutoTrackHelper.trackExpandableListViewOnGroupClick(parent, v, groupPosition);
                // Returning true marks the click as handled, so the list skips its default expand
                // and collapse toggle.
                return true;
            }
        });
        // The no-AP placeholder shows until the presenter supplies a list.
        showEmptyView(true);
    }

    protected void initTitleBar(View view) {
        titleBar = (CommonTitle) view.findViewById(R.id.common_title);
        titleBar.initView(R.drawable.mobile_common_title_back, 0, 0);
        titleBar.setOnTitleClickListener(this);
    }

    /**
     * dispatchIntentData runs first so the presenter knows the device and mode before loadApList
     * uses them.
     */
    @Override
    protected void initData() {
        ((GatewayModeConfigContract.IPresenter) presenter).dispatchIntentData(getActivity().getIntent());
        ((GatewayModeConfigContract.IPresenter) presenter).loadApList();
    }

    @Override
    public void createPresenter() {
        presenter = (T) new GatewayModeConfigPresenter<>(this);
    }

    @Override
    public void setModeConfigTip(String modeTipString) {
        modeConfigTipTv.setText(modeTipString);
    }

    /**
     * Expands each group by index after the data is set. With three groups, for example,
     * expandGroup is called for 0, 1 and 2. An empty list still hides the placeholder.
     */
    @Override
    public void showApList(List<ApGroupInfo> baseDatasWithName) {
        apList.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
        apAdapter.setGroups(baseDatasWithName);
        for (int i = 0; i < baseDatasWithName.size(); i++) {
            apList.expandGroup(i);
        }
        apAdapter.notifyDataSetChanged();
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        saveTv.setEnabled(enabled);
    }

    /**
     * isDevice true shows the no-device picture and the no-AP text. false shows the no-internet
     * picture and tip.
     */
    @Override
    public void showEmptyView(boolean isDevice) {
        apList.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        emptyIv.setImageResource(isDevice ? R.drawable.mobile_common_common_pic_nodevice : R.drawable.mobile_common_common_pic_nointernet);
        emptyTv.setText(isDevice ? R.string.device_manager_no_ap : R.string.mobile_common_img_no_internet_tip);
    }

    /**
     * The exit button finishes the activity if one is still attached. Cancel has no listener and
     * only closes the dialog.
     */
    private void showExitDialog(){
        LCAlertDialog modeAlertDialog = new LCAlertDialog.Builder(getActivity())
                .setTitle(R.string.device_manager_not_saved_tip)
                .setRightButton(R.string.device_manager_exit, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int index, boolean isChecked) {
                        if(getActivity() != null){
                            getActivity().finish();
                        }
                    }
                })
                .setLeftButton(R.string.common_cancel, null)
                .build();
        if(getActivity() != null){
            modeAlertDialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    /**
     * Only the left back icon is handled. The title bar was set up with no middle or right button.
     */
    @Override
    public void onTitleClick(int position) {
        if(position == CommonTitle.ID_LEFT){
            // The exit prompt shows when the save button is enabled. Otherwise the
            // activity closes directly.
            if(saveTv.isEnabled()){
                showExitDialog();
            } else if(getActivity() != null){
                getActivity().finish();
            }
        }
    }

    /**
     * Returning true consumes the back press while the exit prompt is shown. With save disabled,
     * the base class decides.
     */
    @Override
    public boolean onBackPressed() {
        if(saveTv.isEnabled()){
            showExitDialog();
            return true;
        } else {
            return super.onBackPressed();
        }
    }
}
