/*
 * Base fragment for manager pages that binds a content view chosen by the subclass, sends
 * progress-dialog calls either to the parent implementation or to a local loading dialog, and
 * intercepts the back key. onViewCreated stores the bound root view before the parent runs, so
 * later progress calls can tell whether a content view exists. When hasUnsavedChanges reports
 * true, back presses are consumed and a confirm dialog is shown whose exit button finishes the
 * host activity.
 */
package com.mm.android.devicehomemodule.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.devicehomemodule.R;
import com.mm.android.devicemodule.devicemainpage.views.popwindow.PopWindowFactory;
import com.mm.android.common.customview.LoadingDialog;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;

public abstract class BaseManagerFragment<T extends MvpPresenter>  extends BaseMvpFragment<T> {

    private View rootView;
    private LoadingDialog loadingDialog;
    private PopWindowFactory popWindowFactory;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both fields are set before super.onViewCreated, so anything the parent triggers during
        // view setup already sees the bound root view and the factory.
        popWindowFactory = new PopWindowFactory();
        rootView = bindContentView(view);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called on each view creation with the inflated view; a null return keeps showProgressDialog
     * on the parent implementation.
     */
    protected abstract View bindContentView(View view);

    private void showExitDialog() {
        LCAlertDialog dialogFragment = new LCAlertDialog.Builder(getActivity())
                .setMessage(R.string.device_manager_not_saved_tip)
                .setRightButton(R.string.device_manager_exit, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int button, boolean isChecked) {
                        // Guarded because the fragment may have detached from its activity while
                        // the dialog was open.
                        if(getActivity() != null) getActivity().finish();
                    }
                })
                .setLeftButton(R.string.common_cancel,null)
                .build();
        if(getActivity() != null)
            dialogFragment.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Subclasses return true to ask for confirmation before leaving the page.
     */
    protected boolean hasUnsavedChanges() {
        return false;
    }

    @Override
    public void showProgressDialog() {
        // With no bound content view the parent dialog is used; otherwise any local loading dialog
        // is dismissed and the factory is recreated if onDestroyView cleared it.
        if (rootView == null) {
            super.showProgressDialog();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (null == popWindowFactory) popWindowFactory = new PopWindowFactory();
        }
    }

    @Override
    public void dismissProgressDialog() {
        // Chooses by the dialog field alone: with no local loading dialog, the parent's dismiss
        // runs.
        if (loadingDialog == null) {
            super.dismissProgressDialog();
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (!hasUnsavedChanges()) {
            return super.onBackPressed();
        } else {
            showExitDialog();
            // Returning true tells the caller the back press was handled, so the page stays until
            // the user picks exit.
            return true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The factory is cleared only together with an existing loading dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
            popWindowFactory = null;
        }
    }
}
