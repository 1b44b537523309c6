/*
 * Base activity for device-manager pages that shows loading as a popup attached to a
 * subclass-supplied anchor view, with an optional confirmation before leaving. initViews first
 * calls the readIntentExtras hook, then stores getAnchorView(). showProgressDialog uses the popup
 * when the anchor is non-null and the parent's dialog otherwise, and failures while showing the
 * popup are caught. The activity asks before closing on back press when shouldShowExitDialog
 * returns true, and onDestroy closes any remaining popup.
 */
package com.mm.android.devicemodule.devicemanager.base;

import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.views.popwindow.PopWindowFactory;
import com.mm.android.common.customview.LoadingDialog;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragmentActivity;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;

/**
 * 此类主要提供了对 anchorView 的保存，并可在退出时弹出确认框
 */
public abstract class BaseManagerFragmentActivity<T extends MvpPresenter> extends BaseMvpFragmentActivity<T>{

    private LoadingDialog popWindow;
    private View anchorView;
    private PopWindowFactory popWindowFactory;

    @Override
    protected void initViews() {
        // Extras are read first, so getAnchorView can already rely on them.
        readIntentExtras();
        anchorView = getAnchorView();
    }

    /** Reads what the page was opened with, before its views are set up. */
    protected void readIntentExtras() {
    }

    private void showExitConfirmDialog() {
        LCAlertDialog confirmDialog = new LCAlertDialog.Builder(this)
                .setTitle(R.string.device_manager_not_saved_tip)
                .setRightButton(R.string.device_manager_exit, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog lcAlertDialog, int which, boolean isCheckBoxChecked) {
                        // Exit finishes the activity; cancel leaves the page open.
                        BaseManagerFragmentActivity.this.finish();
                    }
                }).setLeftButton(R.string.common_cancel, null)
                .build();
        confirmDialog.show(BaseManagerFragmentActivity.this.getSupportFragmentManager(),"");
    }

    @Override
    public void showProgressDialog() {
        if(anchorView == null){
            super.showProgressDialog();
        }else{
            if(popWindow != null){
                popWindow.dismiss();
            }
            if(popWindowFactory == null){
                popWindowFactory = new PopWindowFactory();
            }
            // An exception is logged and swallowed. popWindow then still holds the earlier,
            // already-dismissed popup or null, so no new loading indicator appears.
            try{
                popWindow = popWindowFactory.showLoadingDialog(this, anchorView);
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void dismissProgressDialog() {
        // Once a popup has existed, this path is always taken; the parent's dialog is only closed
        // before any popup has been created.
        if(popWindow == null){
            super.dismissProgressDialog();
        }else{
            popWindow.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a popup still on screen and drops both references when the activity goes away.
        if (popWindow != null) {
            popWindow.dismiss();
            popWindow = null;
            popWindowFactory = null;
        }
    }

    @Override
    public void onBackPressed() {
        if(shouldShowExitDialog()){
            showExitConfirmDialog();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * 为了定位 pop 出来的位置，子类实现此方法提供一个顶部的 view 给 pop。
     * @return 定位用的顶部的 view
     */
    protected abstract View getAnchorView();

    /**
     * 是否在退出时需要弹框
     */
    protected boolean shouldShowExitDialog(){
        return false;
    }

}
