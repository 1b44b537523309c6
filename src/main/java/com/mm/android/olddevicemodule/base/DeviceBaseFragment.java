/*
 * Base for old-device fragments that owns a broadcast receiver and a progress dialog, both tied to
 * the fragment's lifecycle. onCreate registers the receiver only if createIntentFilter returns a
 * filter with at least one action, then builds the progress dialog. onDestroy unregisters the
 * receiver and dismisses and clears the dialog. Broadcasts reach onActionReceived through the
 * inner ActionReceiver, and the views come from the subclass's createContentView. Every progress
 * method checks isActivityAlive first, so calls made after onDestroy or while the host activity is
 * finishing are ignored.
 */
package com.mm.android.olddevicemodule.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.olddevicemodule.R;

import com.mm.android.common.baseclass.MessageEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class DeviceBaseFragment extends BaseFragment {
    /**
     * Set in onCreate when a filter with actions is supplied, and cleared by
     * unregisterActionReceiver so a second call does nothing.
     */
    private BroadcastReceiver actionReceiver = null;
    private ProgressDialog progressDialog4;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerActionReceiver2();
        progressDialog4 = new ProgressDialog(getActivity(), R.style.old_device_common_custom_dialog);
        progressDialog4.setCanceledOnTouchOutside(false);
    }


    @Override
    protected IntentFilter createIntentFilter() {
        // Returning null here means no receiver is registered unless a subclass supplies a filter.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterActionReceiver();
        // The dialog is dismissed before the reference is dropped, so its window does not outlive
        // the fragment.
        if (progressDialog4 != null && progressDialog4.isShowing()) {
            progressDialog4.dismiss();
        }
        progressDialog4 = null;
    }

    @Override
    protected void onActionReceived(Context context, Intent intent) {
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses provide the whole view; this class adds nothing around it.
        return createContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideSoftInput();
    }

    public void showLoading(int messageId) {
        showToastRes(messageId);
    }

    public void showLoading(int msgId, int errorCode) {
        showToastRes(msgId);
    }

    public void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive() || getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    public void showWait(int message, boolean cancelable) {
        showProgress(R.layout.mobile_common_progressdialog_layout);
    }

    public void dismissLoading() {
        dismissProgress();
    }

    private void registerActionReceiver2() {
        IntentFilter filter = createIntentFilter();
        // A filter with zero actions is treated like null, so no receiver object is created.
        if (null != filter && filter.countActions() > 0) {
            actionReceiver = new ActionReceiver();
            if (getActivity() != null) {
                getActivity().registerReceiver(actionReceiver, filter);
            }
        }
    }

    @Override
    protected void unregisterActionReceiver() {
        if (null != actionReceiver) {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(actionReceiver);
            }
            actionReceiver = null;
        }
    }

    @Override
    public void showProgress(int customLayout) {
        // The given layout is set after show(), so it replaces the default ProgressDialog content.
        // Cancelable is forced off each time, so setProgressCancelable only sticks when called
        // after this.
        if (isActivityAlive() && !progressDialog4.isShowing()) {
            progressDialog4.show();
            progressDialog4.setContentView(customLayout);
            progressDialog4.setCancelable(false);
        }
    }

    @Override
    public void dismissProgress() {
        if (isActivityAlive() && progressDialog4.isShowing()) {
            progressDialog4.dismiss();
        }
    }

    @Override
    public void cancelProgress() {
        if (isActivityAlive() && progressDialog4.isShowing()) {
            // cancel, unlike dismiss, also runs any listener set through
            // setProgressCancelListener.
            progressDialog4.cancel();
        }
    }

    @Override
    public void setProgressCancelable(boolean cancel) {
        if (isActivityAlive()) {
            progressDialog4.setCancelable(cancel);
        }
    }

    @Override
    public void setProgressCancelListener(DialogInterface.OnCancelListener cancelListener) {
        if (isActivityAlive()) {
            progressDialog4.setOnCancelListener(cancelListener);
        }
    }

    // The progress dialog may only be used while the host activity is still running.
    private boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing() && progressDialog4 != null;
    }


    /**
     * Forwards every broadcast that matches the filter to onActionReceived, which does nothing
     * here unless a subclass overrides it.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onActionReceived(context, intent);
        }
    }
}
