/*
 * Base for old-device FragmentActivity screens. It combines toast helpers, CommonDialog
 * confirmations, a keyboard hider, an optional broadcast receiver and one non-cancelable progress
 * dialog. onCreate registers the receiver when createIntentFilter returns a filter with actions,
 * and builds the dialog from the base class's activityContext. onDestroy hides the keyboard,
 * unregisters the receiver and drops the dialog. showWait and dismissLoading route through
 * showProgress and dismissProgress, which do nothing when the dialog is null or already in the
 * wanted state.
 */
package com.mm.android.olddevicemodule.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.olddevicemodule.R;
import com.mm.android.olddevicemodule.share.views.CommonDialog;

import com.mm.android.common.baseclass.MessageEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceBaseFragmentActivity extends BaseFragmentActivity {
    private CommonDialog commonDialog;
    /**
     * Set only when a filter with actions was registered; unregisterActionReceiver resets it, so
     * the receiver is unregistered at most once.
     */
    private BroadcastReceiver actionReceiver = null;
    private ProgressDialog progressDialog5;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

    }

    @Override
    protected IntentFilter createIntentFilter() {
        // Null here, so the activity registers no receiver unless a subclass returns a filter.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerActionReceiver3();
        progressDialog5 = new ProgressDialog(activityContext, R.style.old_device_common_custom_dialog);
        progressDialog5.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftInput();
        unregisterActionReceiver();
        // After this, showProgress and dismissProgress see null and do nothing.
        progressDialog5 = null;
    }

    @Override
    protected void onActionReceived(Context context, Intent intent) {
    }

    public void showLoading(int resId) {
        showToastRes(resId);
    }

    public void showMessage(String msg) {
        showToastText(msg);
    }

    public void showMessage(int msgId, int errorCode) {
        showToastWithCode(msgId, errorCode);
    }

    public void showMessage(String msg, int errorCode) {
        showToastText(msg);
    }

    public void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the root content view's window token, so the keyboard hides whichever view held
        // focus.
        if (inputMethodManager.isActive() || getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    public void showWait(String message, boolean cancelable) {
        // Both showWait overloads open the dialog with the common progress layout.
        showProgress(R.layout.mobile_common_progressdialog_layout);
    }

    public void showWait(int message, boolean cancelable) {
        showProgress(R.layout.mobile_common_progressdialog_layout);
    }

    public void dismissLoading() {
        dismissProgress();
    }

    public void showDialog(Activity context, String negativeText, String positiveText,
                           String message, CommonDialog.ButtonListener listener) {

        // A null context skips the dialog. Otherwise the dialog is cancelable, the positive button
        // calls listener and the negative button has none.
        if (context == null) {
            return;
        }
        commonDialog = new CommonDialog(context, R.style.myDialog);
        commonDialog.setMessage(message).setDialogCancelable(true).setPositiveButton(positiveText, listener).setNegativeButton(negativeText, null).show();
    }

    public void showDialog(Activity context, String negativeText, String positiveText,
                           String message, int buttonType, CommonDialog.ButtonListener listener) {
        if (context == null) {
            return;
        }
        commonDialog = new CommonDialog(context, R.style.myDialog);
        // Like the overload above, with buttonType passed to the positive button.
        commonDialog.setMessage(message).setDialogCancelable(true).setPositiveButton(positiveText, buttonType, listener).setNegativeButton(negativeText, null).show();
    }

    private void registerActionReceiver3() {
        IntentFilter filter = createIntentFilter();
        if (null != filter && filter.countActions() > 0) {
            actionReceiver = new ActionReceiver();
            registerReceiver(actionReceiver, filter);
        }
    }

    private void unregisterActionReceiver() {
        if (null != actionReceiver) {
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
    }

    @Override
    protected void showProgress(int customLayout) {
        if (progressDialog5 != null && !progressDialog5.isShowing()) {
            progressDialog5.show();
            // The layout is set after show() so it replaces ProgressDialog's default content;
            // cancelable is then forced off.
            progressDialog5.setContentView(customLayout);
            progressDialog5.setCancelable(false);
        }
    }

    @Override
    protected void dismissProgress() {
        if (progressDialog5 != null && progressDialog5.isShowing()) {
            progressDialog5.dismiss();
        }
    }

    /**
     * Delivers each matching broadcast to onActionReceived, which does nothing here unless a
     * subclass overrides it.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onActionReceived(context, intent);
        }
    }

}
