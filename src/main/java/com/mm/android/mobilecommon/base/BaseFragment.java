/*
 * Provides a Fragment base that sets up shared services in onCreate. It registers a broadcast
 * receiver when a subclass returns a non-empty filter from createIntentFilter, creates a styled
 * progress dialog, joins EventBus and creates a CommonHelper; onDestroy reverses each step. While
 * attached, the fragment is listed by a host BaseFragmentActivity. Every progress call is gated by
 * canShowProgress. The toast helpers build a new Toast on each call from API 28, and below that
 * reuse one cached Toast per helper. Lifecycle changes are reported to SensorsDataAutoTrackHelper.
 */
package com.mm.android.mobilecommon.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.base.mvp.ProgressView;
import com.mm.android.mobilecommon.common.CommonHelper;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment extends Fragment implements ProgressView {
    private ProgressDialog progressDialog;
    private static String TAG = "BaseFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerActionReceiver();
        // onCreate runs after onAttach, so getActivity() gives the dialog a context here.
        progressDialog = new ProgressDialog(getActivity(), R.style.mobile_common_custom_dialog);
        Window window = progressDialog.getWindow();
        if (window != null) {
            // The dialog's window may be null, so the show/hide animation style is only applied
            // when a window exists.
            window.setWindowAnimations(R.style.mobile_common_dialog_anima);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The helper is created here and released in onDestroy, so it lives as long as the
        // fragment instance.
        commonHelper = new CommonHelper();
    }

    @Override
    public void showProgress(int id) {
        // All progress methods return early when canShowProgress is false, so none of them can
        // touch a detached fragment's dialog.
        if (!canShowProgress()) {
            return;
        }
        if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.show();
        // setContentView after show() swaps the default progress content for the caller's layout;
        // while the dialog is showing, later calls keep the first layout.
        progressDialog.setContentView(id);
    }

    @Override
    public void dismissProgress() {
        if (!canShowProgress()) {
            return;
        }
        if (!progressDialog.isShowing()) {
            return;
        }
        progressDialog.dismiss();
    }

    /**
     * Unlike dismissProgress, cancel() also fires the listener set through
     * setProgressCancelListener before closing the dialog.
     */
    public void cancelProgress(){
        if (!canShowProgress()) {
            return;
        }
        if (!progressDialog.isShowing()) {
            return;
        }
        progressDialog.cancel();
    }

    /**
     * Sets whether the back key may cancel the dialog; outside taps never do, since onCreate
     * disabled them.
     */
    public void setProgressCancelable(boolean cancelable){
        if (!canShowProgress()) {
            return;
        }
        progressDialog.setCancelable(cancelable);
    }

    public void setProgressCancelListener(DialogInterface.OnCancelListener cancelListener){
        if(!canShowProgress()){
            return;
        }
        progressDialog.setOnCancelListener(cancelListener);
    }

    /**
     * Returns false when the fragment has no activity, the activity is finishing, or the dialog
     * was nulled by onDestroyView or onDestroy.
     */
    private boolean canShowProgress() {
        if (getActivity() == null || getActivity().isFinishing() || progressDialog == null) {
            return false;
        }
        return true;
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host's registerFragment ignores duplicates, so a repeated attach leaves one entry in
        // its list.
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).registerFragment(this);
        }
    }

    @Override
    public void onDetach() {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).unregisterFragment(this);
        }
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // The dialog is created only in onCreate, so once the view is destroyed every progress
        // call is a no-op for the rest of this instance, even if a new view is created later.
        dismissProgress();
        progressDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering uses getActivity(), which is still set during onDestroy; once the fragment
        // is detached, only the field would be cleared.
        unregisterActionReceiver();
        dismissProgress();
        progressDialog = null;
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        commonHelper.release();
    }

    /**
     * toast, iconToast and customToast are only cached and reused below API 28; from API 28 each
     * helper builds a fresh Toast per call.
     */
    private Toast toast;
    private Toast iconToast;
    private Toast customToast;
    protected CommonHelper commonHelper;
    protected void showToastRes(int resId) {
        if(getActivity() != null && !getActivity().isFinishing()) {
            String text;
            try {
                text = getActivity().getString(resId);
            } catch (Resources.NotFoundException e) {
                LogUtils.error("toast", "resource id not found!!!");
                text = "";
            }
            showToastText(text);
        }
    }

    protected void showToastText(String text) {

        // The isAdded check returns early for fragments not attached to an activity, before any
        // context is needed.
        if (!this.isAdded()) {
            return;
        }

        if(getActivity() != null && !getActivity().isFinishing()) {
            // O_MR1 is API 27, so from API 28 every call builds a new Toast. Below that, the
            // cached one is reused and its text and duration are reset.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
            }else{
                if (toast == null) {
                    toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(text);
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        }
    }

    protected void showIconToastRes(int resId) {
        if(getActivity() != null && !getActivity().isFinishing()) {
            String text;
            try {
                text = getActivity().getString(resId);
            } catch (Resources.NotFoundException e) {
                LogUtils.error("toast", "resource id not found!!!");
                text = "";
            }
            showIconToastText(text);
        }
    }

    /**
     * Shows a plain text toast. If the toast has a view whose first child is an ImageView, that
     * image is cleared first.
     */
    protected void showIconToastText(String text) {

        if (!this.isAdded()) {
            return;
        }

        if(getActivity() != null && !getActivity().isFinishing()) {
            Toast toast;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
            }else{
                if (iconToast == null) {
                    iconToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                } else {
                    iconToast.setText(text);
                    iconToast.setDuration(Toast.LENGTH_SHORT);
                }
                toast = iconToast;
            }

            // getView is checked before the view is cast to a ViewGroup below.
            if (toast == null || toast.getView() == null) {
                // Text toasts of Android 11 and later have no view to restyle: shown as they are.
                if (toast != null) {
                    toast.show();
                }
                return;
            }

            ViewGroup group = (ViewGroup) toast.getView();

            View child = group.getChildAt(0);
            if (null != child && child instanceof ImageView) {
                ((ImageView) child).setImageResource(0);
            }
            toast.show();
        }
    }

    /**
     * Shows a centred toast with white 17sp text, 10dp padding and a rounded background. When
     * iconResId is positive, the icon is shown in an ImageView at index 0 of the toast's view.
     */
    protected void showCustomToast(String text, int iconResId) {

        if (!this.isAdded()) {
            return;
        }

        if(getActivity() != null && !getActivity().isFinishing()) {
            Toast toast;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
            }else{
                if (customToast == null) {
                    customToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                } else {
                    customToast.setText(text);
                    customToast.setDuration(Toast.LENGTH_SHORT);
                }
                toast = customToast;
            }

            if (toast == null || toast.getView() == null) {
                // Text toasts of Android 11 and later have no view to restyle: shown as they are.
                if (toast != null) {
                    toast.show();
                }
                return;
            }

            // Gravity.CENTER with zero offsets places the toast in the middle of the screen
            // instead of near the bottom.
            toast.setGravity(Gravity.CENTER, 0, 0);
            TextView msg = toast.getView().findViewById(android.R.id.message);
            msg.setGravity(Gravity.CENTER);
            msg.setTextColor(Color.WHITE);
            msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
            msg.setLineSpacing(0, 1.2f);
            // The message's own background is removed so that only the group's rounded background
            // set below is drawn.
            msg.setBackgroundResource(0);

            // Both paddings read the same dimension, so the spacing is even on all four sides.
            int horizontalPading = (int) getResources().getDimension(R.dimen.mobile_common_dp_10);
            int verticalPading = (int) getResources().getDimension(R.dimen.mobile_common_dp_10);
            ViewGroup group = (ViewGroup) toast.getView();
            group.setPadding(horizontalPading, verticalPading, horizontalPading, verticalPading);
            group.setBackgroundResource(R.drawable.mobile_common_shape_round_bg);

            // Both branches make sure an ImageView sits at index 0. A cached toast first used with
            // icon 0 gets an empty ImageView, and a later call with an icon reuses it without
            // adding a second view.
            if (iconResId > 0) {
                View child = group.getChildAt(0);
                if (null == child || !(child instanceof ImageView)) {
                    child = new ImageView(getActivity());
                    group.addView(child, 0);
                }
                ((ImageView) child).setImageResource(iconResId);
            } else {
                View child = group.getChildAt(0);
                if (null == child || !(child instanceof ImageView)) {
                    child = new ImageView(getActivity());
                    group.addView(child, 0);
                }
                ((ImageView) child).setImageResource(0);
            }

            toast.show();
        }
    }

    private BroadcastReceiver receiver = null;



    /**
     * No receiver is created unless the subclass's filter has at least one action; the default
     * null filter skips registration.
     */
    private void registerActionReceiver() {
        IntentFilter intentFilter = createIntentFilter();
        if (null != intentFilter && intentFilter.countActions() > 0) {
            receiver = new ActionReceiver();

            if (null != getActivity()) {
                getActivity().registerReceiver(receiver, intentFilter);
            }
        }
    }

    /**
     * The field is cleared even when there is no activity to unregister from, so a second call
     * does nothing.
     */
    protected void unregisterActionReceiver() {
        if (null != receiver) {
            if (null != getActivity()) {
                getActivity().unregisterReceiver(receiver);
            }
            receiver = null;
        }
    }

    /**
     * Hook called by ActionReceiver for each matching broadcast; the default does nothing.
     */
    protected void onActionReceived(Context appContext, Intent intent) {

    }

    /**
     * Subclasses return a filter with actions to receive broadcasts through onActionReceived. This
     * method is called once, from onCreate.
     */
    protected IntentFilter createIntentFilter() {
        return null;
    }

    /**
     * Subclasses override this to return true; the default allows back presses.
     */
    public boolean isBackPressBlocked() {
        return false;
    }

    /**
     * Forwards each broadcast to the enclosing fragment's onActionReceived, so subclasses need no
     * receiver class of their own.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onActionReceived(context, intent);
        }
    }

    /****************************************** 以下是处理Fragment统计 *************************************/
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);

    }
}
