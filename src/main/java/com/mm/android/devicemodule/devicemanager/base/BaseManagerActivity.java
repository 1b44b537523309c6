/*
 * Base activity for device-manager pages that shows loading as a popup attached to an anchor view
 * supplied by the subclass, instead of the parent's progress dialog. initViews stores
 * getAnchorView(). showProgressDialog uses the popup whenever that anchor is non-null, replacing
 * any earlier popup, and dismissProgressDialog closes the popup once one has been created. A back
 * press asks for confirmation when shouldShowExitDialog returns true.
 */
package com.mm.android.devicemodule.devicemanager.base;

import android.view.View;

import com.mm.android.devicemodule.devicemainpage.views.popwindow.PopWindowFactory;
import com.mm.android.common.customview.LoadingDialog;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragmentActivity;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;

/**
 * 弹出的 popView 需要定位到 anchorView 上
 * 此类主要提供了对 anchorView 的保存
 */
public abstract class BaseManagerActivity<T extends MvpPresenter> extends BaseMvpFragmentActivity<T>{

    /**
     * The last popup shown. It is kept after dismiss, so later dismissProgressDialog calls go to
     * it and not to the parent.
     */
    private LoadingDialog popWindow;
    private View anchorView;
    private PopWindowFactory popWindowFactory;


    @Override
    protected void initViews() {
        anchorView = getAnchorView();
    }

    @Override
    public void showProgressDialog() {
        // With no anchor (null returned, or initViews not yet run), the parent's progress dialog
        // is used.
        if(anchorView == null){
            super.showProgressDialog();
        }else{
            // Any earlier popup is closed first, so only one loading popup is on screen.
            if(popWindow != null){
                popWindow.dismiss();
            }
            if(popWindowFactory == null){
                popWindowFactory = new PopWindowFactory();
            }
            popWindow = popWindowFactory.showLoadingDialog(this, anchorView);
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
    protected void onDestroy() {
        super.onDestroy();
        // Closes a popup that is still showing so it does not outlive the activity; the factory is
        // dropped with it.
        if (popWindow != null) {
            popWindow.dismiss();
            popWindow = null;
            popWindowFactory = null;
        }
    }

    @Override
    public void onBackPressed() {
        // As BaseManagerFragmentActivity: unsaved work asks before the page closes.
        if (shouldShowExitDialog()) {
            // Exit finishes the activity; cancel only closes the dialog and the page stays open.
            new LCAlertDialog.Builder(this).setTitle(R.string.device_manager_not_saved_tip)
                    .setRightButton(R.string.device_manager_exit, new LCAlertDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(LCAlertDialog dialog, int which, boolean isCheckBoxChecked) {
                            finish();
                        }
                    }).setLeftButton(R.string.common_cancel, null).build().show(getSupportFragmentManager(), "");
        } else {
            super.onBackPressed();
        }
    }

    /** Whether leaving the page asks first (unsaved work). */
    protected boolean shouldShowExitDialog() {
        return false;
    }

    /**
     * 为了定位 pop 出来的位置，子类实现此方法提供一个顶部的 view 给 pop。
     * @return 定位用的顶部的 view
     */
    protected abstract View getAnchorView();

}
