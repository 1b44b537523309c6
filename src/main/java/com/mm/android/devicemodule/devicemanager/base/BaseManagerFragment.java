/*
 * Base fragment for device-manager pages that shows loading as a popup attached to an anchor view.
 * onViewCreated creates the popup factory and asks the subclass for the anchor before the parent's
 * onViewCreated runs, so both exist for anything that setup triggers. showProgressDialog uses the
 * popup when the anchor is non-null and otherwise the parent's dialog. While isCreatingDevice
 * returns true, a back press is consumed and replaced by an exit confirmation. onDestroyView calls
 * unInit, then closes and drops the popup.
 */
package com.mm.android.devicemodule.devicemanager.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.views.popwindow.PopWindowFactory;
import com.mm.android.common.customview.LoadingDialog;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;

/**
 * 此类主要提供了对 anchorView 的保存
 */
public abstract class BaseManagerFragment<T extends MvpPresenter> extends BaseMvpFragment<T>{

    /**
     * The last popup shown. It stays referenced after dismiss, so dismissProgressDialog keeps
     * going to it and not to the parent.
     */
    private LoadingDialog popWindow;
    private View anchorView;
    private PopWindowFactory popWindowFactory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        popWindowFactory = new PopWindowFactory();
        // Created before super.onViewCreated, so the anchor is in place for anything the parent's
        // setup does.
        anchorView = createAnchorView(view);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 实际为何种结构，由子类实现
     * 此处只负责提供一个 anchorView 供父类在 showProgressDialog 时使用
     */
    protected abstract View createAnchorView(View view);

    private void showExitConfirmDialog() {
        LCAlertDialog confirmDialog = new LCAlertDialog.Builder(getActivity())
                .setTitle(R.string.device_manager_not_saved_tip)
                .setRightButton(R.string.device_manager_exit, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog lcAlertDialog, int which, boolean isCheckBoxChecked) {
                        // Checked again at click time, because the fragment may be detached while
                        // the dialog is open.
                        if(getActivity() != null){
                            getActivity().finish();
                        }
                    }
                }).setLeftButton(R.string.common_cancel, null)
                .build();
        // When the fragment is detached, the dialog is built but never shown.
        if(getActivity() != null){
            confirmDialog.show(getActivity().getSupportFragmentManager(),"");
        }
    }

    @Override
    public void showProgressDialog() {
        // A null anchor falls back to the parent's progress dialog.
        if(anchorView == null){
            super.showProgressDialog();
        }else{
            // Closes any earlier popup before placing a new one on the anchor with the host
            // activity.
            if(popWindow != null){
                popWindow.dismiss();
            }
            if(popWindowFactory == null){
                popWindowFactory = new PopWindowFactory();
            }
            popWindow = popWindowFactory.showLoadingDialog(getActivity(), anchorView);
        }
    }

    @Override
    public void dismissProgressDialog() {
        if(popWindow == null){
            super.dismissProgressDialog();
        }else{
            popWindow.dismiss();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the caller the back press was handled, so the page stays open until
        // the user picks exit.
        if(isCreatingDevice()){
            showExitConfirmDialog();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unInit runs after the parent's teardown. Dropping the factory means a rebuilt view gets
        // a new one in onViewCreated.
        unInit();
        if (popWindow != null) {
            popWindow.dismiss();
            popWindow = null;
            popWindowFactory = null;
        }
    }

    protected void showToast(int resId) {
        showToastRes(resId);
    }

    protected void showToast(String text) {
        showToastText(text);
    }

    /** Releases what the page holds (models, pending replies) when its view goes. */
    protected void unInit() {
    }

    /** True while the fragment is attached to a running activity and has its view. */
    protected boolean isFragmentAlive() {
        // Each check covers a different phase: not yet attached, view already destroyed, or
        // activity closing.
        return isAdded() && getView() != null && getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * 返回 true 时，退出前弹出确认框
     */
    protected boolean isCreatingDevice(){
        return false;
    }

}
