/*
 * Provides an activity base that sets up shared services in onCreate. It creates a styled progress
 * dialog, registers an optional broadcast receiver, adds itself to ActivityStackManager, drops the
 * window background, joins EventBus and creates a CommonHelper; onDestroy undoes these steps.
 * BaseFragment and BaseDialogFragment instances add themselves to the two lists here on attach and
 * remove themselves on detach. Toast helpers choose per API level between a new Toast and a cached
 * one. Forward navigation and finish play slide transitions.
 */
package com.mm.android.mobilecommon.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lc.debug.guide.GuideManager;
import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.common.CommonHelper;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Set to this in onCreate; the toast helpers pass it to Toast.makeText, so they must not run
     * before onCreate.
     */
    protected Context activityContext;
    private ProgressDialog progressDialog;
    private long lastTimestamp = 0l;
    private boolean windowDetached = false;


    /**
     * Filled and emptied only by registerFragment and unregisterFragment, which keep each fragment
     * in the list at most once.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    /**
     * The methods that touch the two lists are synchronized on the activity, so they share one
     * lock.
     */
    protected synchronized void registerFragment(BaseFragment fragment) {
        if (fragments.contains(fragment)) {
            return;
        }
        fragments.add(fragment);
    }

    protected synchronized void unregisterFragment(BaseFragment fragment) {
        if (fragments.contains(fragment)) {
            fragments.remove(fragment);
        }
    }

    private List<BaseDialogFragment> dialogFragments = new ArrayList<>();

    /**
     * Returns the live list, not a copy; the lock is held only while the reference is returned,
     * not while the caller iterates.
     */
    public synchronized List<BaseDialogFragment> getDialogFragments() {
        return dialogFragments;
    }

    protected synchronized void registerDialogFragment(BaseDialogFragment fragment) {
        if (dialogFragments.contains(fragment)) {
            return;
        }
        dialogFragments.add(fragment);
    }

    protected synchronized void unregisterDialogFragment(BaseDialogFragment fragment) {
        if (dialogFragments.contains(fragment)) {
            dialogFragments.remove(fragment);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        // The dialog is built with the activity as context, so it must be dismissed before the
        // activity goes away, which onDestroy does.
        progressDialog = new ProgressDialog(activityContext, R.style.mobile_common_custom_dialog);
        Window window = progressDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.mobile_common_dialog_anima);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        registerActionReceiver();

        // Paired with removeActivity in onDestroy, so the stack holds only activities that have
        // not been destroyed yet.
        ActivityStackManager.getInstance().addActivity(this);

        // A null background drawable leaves the window without a default background, so content
        // layouts must paint their own.
        getWindow().setBackgroundDrawable(null);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        commonHelper = new CommonHelper();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        windowDetached = true;
    }

    private boolean destroyed = false;

    public boolean wasDestroyed() {
        return destroyed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Set after super.onDestroy; wasDestroyed reports it to code that holds on to the
        // activity.
        destroyed = true;

        unregisterActionReceiver();

        dismissProgress();
        // Once the dialog is null, showProgress and dismissProgress return at once, so late
        // callbacks cannot show it again.
        progressDialog = null;

        ActivityStackManager.getInstance().removeActivity(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        commonHelper.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private BroadcastReceiver receiver = null;

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onActionReceived(context, intent);
        }
    }

    private void registerActionReceiver() {
        IntentFilter intentFilter = createIntentFilter();
        // A receiver is registered only when the subclass's filter has at least one action;
        // unregisterActionReceiver checks the field, so it handles the no-receiver case.
        if (null != intentFilter && intentFilter.countActions() > 0) {
            receiver = new ActionReceiver();
            registerReceiver(receiver, intentFilter);
        }
    }

    private void unregisterActionReceiver() {
        if (null != receiver) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    protected void dismissProgress() {

        if (progressDialog == null) {
            return;
        }

        if (!progressDialog.isShowing()) {
            return;
        }

        progressDialog.dismiss();
    }

    /**
     * Does nothing after onDestroy or while the dialog is already showing. setContentView after
     * show() replaces the default progress content with the given layout.
     */
    protected void showProgress(int id) {

        if (progressDialog == null) {
            return;
        }

        if (progressDialog.isShowing()) {
            return;
        }

        progressDialog.show();
        progressDialog.setContentView(id);
    }

    private Toast toast;

    /**
     * A missing resource id is logged and shown as an empty toast instead of throwing.
     */
    protected void showToastRes(int resId) {
        String text;
        try {
            text = getString(resId);
        } catch (Resources.NotFoundException e) {
            LogUtils.error("toast", "resource id not found!!!");
            text = "";
        }
        showToastText(text);
    }

    protected void showToastText(String text) {
        // From API 28 a new Toast is built each time. Below that, the cached toast is reused so
        // the new text replaces the old one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            Toast.makeText(activityContext, text, Toast.LENGTH_SHORT).show();
        } else {
            if (toast == null) {
                toast = Toast.makeText(activityContext, text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    /**
     * Code 12317 returns without showing anything. Any other code is appended in parentheses: text
     * "Error" with code 5 shows "Error(5)". getString is not wrapped in a try here.
     */
    public void showToastWithCode(int resId,int code){
        if (code == 12317){
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            Toast.makeText(activityContext, getString(resId) + "(" + code + ")", Toast.LENGTH_SHORT).show();
        } else {
            if (null == toast) {
                toast = Toast.makeText(activityContext, getString(resId) + "(" + code + ")", Toast.LENGTH_SHORT);
            } else {
                toast.setText(getString(resId) + "(" + code + ")");
            }
            toast.show();
        }
    }

    /**
     * A missing resource id falls back to empty text, just as in showToastRes.
     */
    protected void showCenteredToastRes(int resId) {
        String text;
        try {
            text = getString(resId);
        } catch (Resources.NotFoundException e) {
            LogUtils.error("toast", "resource id not found!!!");
            text = "";
        }
        showCenteredToast(text);
    }

    /**
     * This cache is separate from toast, so centred and plain toasts do not overwrite each other's
     * gravity below API 28.
     */
    private Toast centeredToast;

    protected void showCenteredToast(String text) {

        // From API 28 the Toast's view can be null, so the message is only re-centred when a view
        // exists. The toast itself is centred through setGravity in both cases.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            Toast toast = Toast.makeText(activityContext, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            if (toast.getView() != null) {
                TextView msg = toast.getView().findViewById(android.R.id.message);
                msg.setGravity(Gravity.CENTER);
            }
            toast.show();
        } else {
            // Gravity is set only when the cached toast is created; reused instances keep it, so
            // only the text and duration are refreshed.
            if (centeredToast == null) {
                centeredToast = Toast.makeText(activityContext, text, Toast.LENGTH_SHORT);
                centeredToast.setGravity(Gravity.CENTER, 0, 0);
                TextView msg = centeredToast.getView().findViewById(android.R.id.message);
                msg.setGravity(Gravity.CENTER);
            } else {
                centeredToast.setText(text);
                centeredToast.setDuration(Toast.LENGTH_SHORT);
            }
            centeredToast.show();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.mobile_common_slide_in_right, R.anim.mobile_common_slide_out_left);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
        // Activities started from a fragment get the same slide-in transition as startActivity.
        overridePendingTransition(R.anim.mobile_common_slide_in_right, R.anim.mobile_common_slide_out_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // This override adds no transition; callers that want the slide use
        // startActivityForResultAnimated.
        super.startActivityForResult(intent, requestCode);
    }

    public void startActivityForResultAnimated(Intent intent, int requestCode) {
        // This calls super directly, so the plain override above is bypassed and the transition is
        // then applied once.
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.mobile_common_slide_in_right, R.anim.mobile_common_slide_out_left);
    }

    @Override
    public void finish() {
        super.finish();
        // The reverse slide runs after super.finish, so returning to the previous screen mirrors
        // the forward animation.
        overridePendingTransition(R.anim.mobile_common_slide_left_back_in, R.anim.mobile_common_slide_right_back_out);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Attached in onResume and detached in onPause, so only the foreground activity stays
        // attached to GuideManager.
        GuideManager.getInstance().attach(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GuideManager.getInstance().detach(this);
    }


    /**
     * Hook called by ActionReceiver for each matching broadcast; the default does nothing.
     */
    protected void onActionReceived(Context appContext, Intent intent) {

    }

    /**
     * Subclasses return a filter with actions to receive broadcasts; a null or empty filter means
     * no receiver is registered.
     */
    protected IntentFilter createIntentFilter() {
        return null;
    }

    protected CommonHelper commonHelper;

    /**
     * This empty subscriber lets EventBus register the activity in onCreate; subclasses override
     * it to handle BaseEvent on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
    }
}
