package com.mm.android.devicemodule.devicemanager.base;

import android.view.View;

import com.mm.android.devicemodule.devicemainpage.views.popwindow.PopWindowFactory;
import com.mm.android.common.customview.LoadingDialog;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragmentActivity;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * 弹出的 popView 需要定位到 anchorView 上
 * 此类主要提供了对 anchorView 的保存
 */
public abstract class BaseManagerActivity<T extends MvpPresenter> extends BaseMvpFragmentActivity<T>{

    private LoadingDialog popWindow;
    private View anchorView;
    private PopWindowFactory popWindowFactory;


    @Override
    protected void initViews() {
        // The anchor is read once. If it is null, the base class progress dialog is used instead
        // of the popup.
        anchorView = getAnchorView();
    }

    @Override
    public void showProgressDialog() {
        if(anchorView == null){
            super.showProgressDialog();
        }else{
            // At most one popup loading dialog is kept; the previous one is dismissed before a new
            // one is shown.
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
        // Falls back to the base dismiss only if no popup has ever been shown.
        if(popWindow == null){
            super.dismissProgressDialog();
        }else{
            popWindow.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popWindow != null) {
            popWindow.dismiss();
            popWindow = null;
            popWindowFactory = null;
        }
    }

    /**
     * 为了定位 pop 出来的位置，子类实现此方法提供一个顶部的 view 给 pop。
     * @return 定位用的顶部的 view
     */
    protected abstract View getAnchorView();

}
