/*
 * Shows a dialog fragment with two tappable image views, a close one and a check one, each
 * reporting to its own listener before the dialog dismisses itself. The Builder collects listeners
 * and the cancelable flag and passes them to a fresh instance through private setters, so they are
 * in place before the view is built. onResume sets the window's width and vertical offset from the
 * orientation. onDismiss detaches both click handlers and drops the listeners.
 */
package com.mm.android.mobilecommon.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public class HomeShopImageDialog extends BaseDialogFragment implements View.OnClickListener {


    private ButtonClickListener closeListener;
    private ButtonClickListener checkListener;
    private ImageView checkImage;
    private ImageView closeImage;
    private ViewReadyListener createdListener;
    /**
     * Package-visible and read only in onViewCreated; with the default false, touches outside the
     * window do not cancel the dialog.
     */
    boolean canceledOnTouchOutside = false;

    /**
     * These private setters are reached from the nested Builder and store listeners before the
     * view exists.
     */
    private void setCloseListener(ButtonClickListener listener) {
        closeListener = listener;
    }

    private void setCheckListener(ButtonClickListener listener) {
        checkListener = listener;
    }

    private void setCreatedListener(ViewReadyListener listener) {
        createdListener = listener;
    }

    /**
     * A plain constructor call with no arguments bundle, so the listeners exist only in fields.
     */
    public static HomeShopImageDialog newInstance() {
        HomeShopImageDialog dialogFragment = new HomeShopImageDialog();
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.mobile_common_checks_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; both images get click handlers in bindViews before the ready
        // callback runs.
        View view = inflater.inflate(R.layout.mobile_common_image_dialog, null);
        bindViews(view);
        if (createdListener != null)
            createdListener.onViewReady();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        resizeWindow();
    }

    /**
     * 根据屏幕方向调整弹框窗口的位置和宽度
     */
    private void resizeWindow() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        WindowManager.LayoutParams params = null;
        try {
            params = getDialog().getWindow().getAttributes();
        } catch (Exception e) {

        }
        if (params != null) {
            // Offsets the window by the density value times 100/3, negated; for example, a density
            // of 3.0 gives -100 pixels.
            params.y = (int) -(ClickUtils.getDensity(getActivity()) * 100.0F / 3.0F);
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Only the width is set, for example 864 px on a 1080-pixel-wide portrait screen;
                // the window keeps its existing height.
                params.width = displayMetrics.widthPixels * 4 / 5;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape heightPixels is the short side, so the width is 4/5 of the short
                // side, as in portrait.
                params.width = displayMetrics.heightPixels * 4 / 5;
            } else {
                params.width = displayMetrics.widthPixels * 4 / 5;
            }
            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog exists by this point, so its outside-touch behavior can be set from the
        // field.
        getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    private void bindViews(View v) {
        checkImage = (ImageView) v.findViewById(R.id.img_check);
        closeImage = (ImageView) v.findViewById(R.id.img_close);
        // Both images send clicks to onClick, which tells them apart by view id.
        checkImage.setOnClickListener(HomeShopImageDialog.this);
        closeImage.setOnClickListener(HomeShopImageDialog.this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);


        // Clearing handlers and listener fields after dismissal keeps late taps from reaching
        // callbacks and releases the caller's objects.
        if (checkImage != null)
            checkImage.setOnClickListener(null);
        if (closeImage != null)
            closeImage.setOnClickListener(null);

        this.createdListener = null;
        this.checkListener = null;
        this.closeListener = null;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close reports which 0 and check reports which 1; in both cases the dialog dismisses,
        // even when no listener is set.
        if (id == R.id.img_close) {
            if (closeListener != null)
                closeListener.onButtonClick(HomeShopImageDialog.this, 0);
            dismissAllowingStateLoss();

        } else if (id == R.id.img_check) {
            if (checkListener != null)
                checkListener.onButtonClick(HomeShopImageDialog.this, 1);
            dismissAllowingStateLoss();
        }

        // Every click is forwarded to the tracking helper after it is handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Collects settings for a dialog. Each build call returns a new fragment that shares the same
     * listener objects.
     */
    public static class Builder {
        private ButtonClickListener closeListener;
        private ButtonClickListener checkListener;
        private ViewReadyListener createdListener;

        private Context context;
        /**
         * Defaults to true, so the dialog can be cancelled unless the caller turns this off.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }


        public HomeShopImageDialog.Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public HomeShopImageDialog.Builder setCloseListener(ButtonClickListener listner) {
            this.closeListener = listner;
            return this;
        }

        public HomeShopImageDialog.Builder setCheckListener(ButtonClickListener listener) {
            this.checkListener = listener;
            return this;
        }

        public HomeShopImageDialog build() {
            // Only non-null listeners are copied; an unset one stays null, and its click just
            // dismisses.
            HomeShopImageDialog dialogFragment = newInstance();

            if (closeListener != null) {
                dialogFragment.setCloseListener(closeListener);
            }
            if (checkListener != null) {
                dialogFragment.setCheckListener(checkListener);
            }
            if (createdListener != null) {
                dialogFragment.setCreatedListener(createdListener);
            }
            // Passed to DialogFragment.setCancelable. With false, the dialog cannot be cancelled
            // by back or outside touches.
            dialogFragment.setCancelable(cancelable);

            return dialogFragment;
        }
    }


    public interface ButtonClickListener {
        /**
         * which is 0 for the close image and 1 for the check image.
         */
        void onButtonClick(HomeShopImageDialog dialog, int which);
    }

    public interface ViewReadyListener {
        /**
         * Called at the end of onCreateView, after both images have click handlers.
         */
        void onViewReady();
    }
}
