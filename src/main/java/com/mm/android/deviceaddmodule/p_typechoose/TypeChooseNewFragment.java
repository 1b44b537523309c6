/*
 * A two-pane device-type chooser: LeftTabRecyclerView shows category tabs on the left and a list
 * on the right, filled from the sort info the presenter delivers. Taps reach onItemClick through
 * RollItem.ItemClickListener. IOT-mode types write their section id and model name into the shared
 * DeviceAddInfo and go straight to device config. Other types are passed to
 * presenter.selectDeviceModel, whose result returns through onStatusChecked. When returnOnPick is
 * set, each exit point calls the activity's onBackPressed instead of DeviceAddNavigator: onBack,
 * onStatusChecked and an IOT pick. In that case the choice is left in DeviceAddInfo.
 */
package com.mm.android.deviceaddmodule.p_typechoose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.adapter.LeftTabAdapter;
import com.mm.android.deviceaddmodule.adapter.RightTabAdapter;
import com.mm.android.deviceaddmodule.contract.DeviceTypeContract.DeviceTypePresenter;
import com.mm.android.deviceaddmodule.contract.DeviceTypeContract.DeviceTypeView;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.deviceaddmodule.presenter.DeviceTypePresenterImpl;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.views.LeftTabRecyclerView;
import com.mm.android.deviceaddmodule.views.item.DeviceTypeItem;
import com.mm.android.deviceaddmodule.views.layout.LinearLayoutBuilder;
import com.mm.android.mobilecommon.common.Constants;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceTypeSortInfo;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.roll.RollItem;
import com.mm.android.mobilecommon.widget.roll.RollLayout;

import java.util.List;

public class TypeChooseNewFragment extends BaseDevAddFragment implements DeviceTypeView,RollItem.ItemClickListener{

    /**
     * The flag is set through a setter after the arguments are attached. It lives in a field, not
     * in the Bundle, so a fragment re-created by the system starts with false.
     */
    public static TypeChooseNewFragment newInstance(boolean resultOnBack) {
        TypeChooseNewFragment fragment = new TypeChooseNewFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        fragment.setReturnOnPick(resultOnBack);
        return fragment;
    }

    LeftTabRecyclerView leftTabRecyclerView;
    LeftTabAdapter leftAdapter;
    RightTabAdapter rightAdapter;

    View rootView;

    DeviceTypePresenter presenter;
    private boolean returnOnPick = false;

    /**
     * Sent as the type keyword to navigateToNext; it starts as an empty string.
     */
    private String typeKeyword = "";
    static final String TAG2 = "LC_ui_DeviceAddModule_" + TypeChooseNewFragment.class.getSimpleName();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewDestroyed=false;
        // Reuses the cached root after detaching it. On first inflation, initViews finds the tab
        // view, setupTabs gives it adapters and layout managers, and only then does initData start
        // the presenter. This order means the tab view is ready before any sort info is pushed
        // into it.
        if(rootView!=null){
            ViewGroup parent= (ViewGroup) rootView.getParent();
            if(parent!=null){
                parent.removeView(rootView);
            }
        }else{
            rootView=inflater.inflate(R.layout.fragment_type_new_choose,container,false);
            initViews(rootView);
            setupTabs();
            initData();
        }
        // Refreshes on every view creation, including the first, right after start().
        if(presenter!=null) {
            presenter.refresh();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
    }

    @Override
    protected void initViews(View rootView) {
        leftTabRecyclerView = (LeftTabRecyclerView)rootView.findViewById(R.id.device_type_lefttab_recyclerview);
        // Only logs screen metrics; nothing is set from them.
        LogUtils.info(TAG2,"initData ,realHeight == "+ ClickUtils.getRealHeight(getActivity())+",realWidth == "+ClickUtils.getRealWidth(getActivity())+" ," +
                "screenWidth == "+ClickUtils.getScreenWidth(getActivity())+", screenHeight == "+ClickUtils.getScreenHeight(getActivity()));
    }

    @Override
    protected void initData() {
        presenter = new DeviceTypePresenterImpl(this);

        presenter.start();
    }

    private void setupTabs() {
        // Only the left adapter forwards clicks to this fragment's onItemClick; the right adapter
        // gets no listener here.
        leftAdapter = new LeftTabAdapter(getActivity());
        leftAdapter.setRollItemClickListener(this);
        rightAdapter = new RightTabAdapter(getActivity());
        /**初始化-左侧RecyclerView*/
        RollLayout leftRollLayout = new RollLayout.RollLayoutBuilder(getActivity())
                .setAdapter(leftAdapter)
                .setLayoutManager((GridLayoutManager) null)
                .setSpanCount(3)//每个Item宽度所占格数
                .build();
        /**初始化-右侧RecyclerView*/
        LinearLayoutBuilder rightLinearLayout = new LinearLayoutBuilder.LinearLayoutBuilderImpl(getActivity())
                .setLayoutManager((LinearLayoutManager) null)
                .setAdapter(rightAdapter)
                .build();

        leftTabRecyclerView.setAdapters(leftAdapter, rightAdapter);
        leftTabRecyclerView.setLayoutManagers(leftRollLayout.getLayoutManager(), rightLinearLayout.build());
    }

    @Override
    public void onBack() {
        // In pick mode, back returns to the caller through the activity instead of the add-flow
        // navigator.
        if (returnOnPick){
            getActivity().onBackPressed();
        }else{
            DeviceAddNavigator.navigateBack(TypeChooseNewFragment.this);
        }
    }

    @Override
    public void onTypeListLoaded(List<DeviceTypeSortInfo.DeviceType> typeList) {
    }

    @Override
    public void onStatusChecked(boolean isOnline) {
        if (returnOnPick){
            getActivity().onBackPressed();
        }else{
            // The last argument is true here and false in the grid-based chooser; typeKeyword and
            // the shared serial go along with the online result.
            DeviceAddNavigator.navigateToNext(TypeChooseNewFragment.this,isOnline,typeKeyword, DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceSn(), true);
        }
    }

    @Override
    public void showError() {
        DeviceAddNavigator.navigateToError(TypeChooseNewFragment.this);
    }

    @Override
    public void onSortInfoLoaded(DeviceTypeSortInfo sortInfo) {
        // The tabs must be populated before a default tab can be selected, hence this order.
        leftTabRecyclerView.setDatas(sortInfo);
        leftTabRecyclerView.selectDefaultTab();
    }

    @Override
    public void onItemClick(RollItem model) {
        if(model instanceof DeviceTypeItem){
            // Fast repeat taps are dropped by ClickUtils.isFastDoubleClick, and items without a
            // device type are ignored.
            if (ClickUtils.isFastDoubleClick() || model == null || ((DeviceTypeItem) model).getDeviceType() == null)
                return;
            DeviceTypeItem item = (DeviceTypeItem) model;
            String modelName = item.getDeviceType().getDeviceModelName();
            int type = item.getDeviceType().getDeviceMode();
            LogUtils.info(TAG2,"_onItemClick == "+modelName);
            // The int mode is compared with the ordinal of Constants.DeviceType.IOT, so the match
            // depends on that enum's declaration order. Types that are not IOT skip this block and
            // go to the presenter for validation.
            if (type == Constants.DeviceType.IOT.ordinal()) {
                //IOT大类设备
                DeviceAddInfo deviceAddInfo = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
                // The section id comes from getDeviceTypeId and is stored with the model name
                // before leaving, so the next step or the caller reads both from DeviceAddInfo.
                deviceAddInfo.setSectionId(item.getDeviceType().getDeviceTypeId());
                deviceAddInfo.setModelName(modelName);
                if (returnOnPick){
                    getActivity().onBackPressed();
                }else{
                    DeviceAddNavigator.navigateToDeviceConfig(TypeChooseNewFragment.this);
                }
            } else {
                //普通设备,检查合法性
                presenter.selectDeviceModel(modelName);
            }
        }
    }

    /**
     * Called by newInstance; it decides whether picks and back end this screen through
     * onBackPressed or through DeviceAddNavigator.
     */
    public void setReturnOnPick(boolean returnOnPick) {
        this.returnOnPick = returnOnPick;
    }
}
