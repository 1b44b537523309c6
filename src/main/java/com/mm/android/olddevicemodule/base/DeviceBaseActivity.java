/*
 * Gives old-device activities shared helpers: toasts, a keyboard hider, CommonDialog confirmations
 * and one progress dialog. onCreate builds that dialog and onDestroy sets it to null. showProgress
 * and dismissProgress both check for null, so wait calls after onDestroy do nothing. showWait and
 * dismissLoading go through showProgress and dismissProgress, so overriding those two changes
 * every wait indicator.
 */
package com.mm.android.olddevicemodule.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.mm.android.mobilecommon.base.BaseActivity;
import com.mm.android.olddevicemodule.R;
import com.mm.android.olddevicemodule.share.views.CommonDialog;

import com.mm.android.common.baseclass.MessageEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceBaseActivity extends BaseActivity {
    /**
     * Refers to the dialog from the latest showDialog call; each call replaces it with a new
     * instance.
     */
    private CommonDialog commonDialog = null;
    private ProgressDialog progressDialog3;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One dialog per activity is reused for every wait, and a touch outside it never closes
        // it.
        progressDialog3 = new ProgressDialog(this, R.style.old_device_common_custom_dialog);
        progressDialog3.setCanceledOnTouchOutside(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftInput();
        progressDialog3 = null;
    }

    /**
     * Shows the string resource as a toast only; no progress UI appears.
     */
    public void showLoading(int resId) {
        showToastRes(resId);
    }

    public void showMessage(String msg) {
        showToastText(msg);
    }

    public void showMessage(int msgId, int errCode) {
        showToastWithCode(msgId, errCode);
    }

    public void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the root content view's window token, so the keyboard is hidden whichever view had
        // focus.
        if (inputMethodManager.isActive() || getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    public void showWait(String message, boolean cancelable) {
        showProgress(0);
    }

    public void showWait(int message, boolean cancelable) {
        showProgress(0);
    }

    public void dismissLoading() {
        dismissProgress();
    }

    /**
     * A null context returns without showing anything. Otherwise the dialog is cancelable, the
     * positive button runs listener and the negative button has no listener.
     */
    public void showDialog(Activity context, String negativeText, String positiveText,
                           String message, CommonDialog.ButtonListener listener) {
        if (context == null) {
            return;
        }

        commonDialog = new CommonDialog(context, R.style.myDialog);
        commonDialog.setMessage(message).setDialogCancelable(true).setPositiveButton(positiveText, listener).setNegativeButton(negativeText, null).show();
    }


    public void showDialog(Activity context, String negativeText, String positiveText, int icon,
                           String message, CommonDialog.ButtonListener listener) {
        if (context == null) {
            return;
        }

        commonDialog = new CommonDialog(context, R.style.myDialog);
        commonDialog.setMessage(message).setIcon(icon).setDialogCancelable(true).setPositiveButton(positiveText, listener).setNegativeButton(negativeText, null).show();
    }

    public void showDialog(Activity context, String negativeText, String positiveText, int icon,
                           String message, int buttonType, CommonDialog.ButtonListener listener) {
        if (context == null) {
            return;
        }
        commonDialog = new CommonDialog(context, R.style.myDialog);
        commonDialog.setIcon(icon);
        // Same as the overloads above, but buttonType is passed along with the positive button.
        commonDialog.setMessage(message).setDialogCancelable(true).setPositiveButton(positiveText, buttonType, listener).setNegativeButton(negativeText, null).show();
    }

    // The layout argument is ignored; the common progress layout is always used.
    @Override
    protected void showProgress(int customLayout) {
        // The isShowing check stops repeated calls from showing the dialog twice.
        if (progressDialog3 != null && !progressDialog3.isShowing()) {
            progressDialog3.show();
            // show() comes first because ProgressDialog installs its default content when first
            // shown; setting the layout afterwards replaces it.
            progressDialog3.setContentView(R.layout.mobile_common_progressdialog_layout);
            // The dialog is made non-cancelable on every show, so the back key cannot close it.
            progressDialog3.setCancelable(false);
        }
    }

    @Override
    protected void dismissProgress() {
        if (progressDialog3 != null && progressDialog3.isShowing()) {
            progressDialog3.dismiss();
        }
    }

}
