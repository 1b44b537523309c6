/*
 * A dialog fragment with an optional title, a message and up to two buttons, built through the
 * nested Builder. Builder turns resource ids into strings with its Context and copies only
 * non-empty values into the dialog's fields. Those fields wait until onCreateView, where bindViews
 * puts them on the inflated layout. A button tap reports index 0 (left) or 1 (right) to its
 * listener and then always dismisses the dialog. onDismiss drops every listener reference, and
 * onResume moves the window up and narrows it to seven ninths of the screen width.
 */
package com.mm.android.devicelogmodule.p_devicelog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.mm.android.devicelogmodule.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public class DeviceLogDialog extends BaseDialogFragment implements View.OnClickListener {
    private String title;
    /**
     * -1 means no colour was set, so the layout keeps its own colour.
     */
    private int titleColor = -1;
    private CharSequence message;
    private String leftButtonText;
    private String rightButtonText;
    private OnButtonClickListener leftListener;
    private OnButtonClickListener rightListener;
    private TextView titleView;
    private TextView messageView;
    private TextView leftButton;
    private TextView rightButton;
    private OnViewCreatedListener viewCreatedListener;
    /**
     * Read in onViewCreated. The default, false, keeps taps outside the dialog from closing it.
     */
    boolean cancelOnTouchOutside = false;
    private DialogInterface.OnDismissListener dismissListener;

    public void setCancelOnTouchOutside(boolean cancel) {
        cancelOnTouchOutside = cancel;
    }

    /**
     * Private setters: only the nested Builder fills these fields.
     */
    private void setMessage(CharSequence message) {
        this.message = message;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    private void setTitleColor(int color) {
        this.titleColor = color;
    }

    private void setLeftButton(String text, OnButtonClickListener listener) {
        this.leftButtonText = text;
        this.leftListener = listener;
    }

    private void setRightButton(String text, OnButtonClickListener listener) {
        this.rightButtonText = text;
        this.rightListener = listener;
    }

    private void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private void setViewCreatedListener(OnViewCreatedListener viewCreatedListener) {
        this.viewCreatedListener = viewCreatedListener;
    }

    public static DeviceLogDialog newInstance() {
        return new DeviceLogDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.mobile_common_checks_dialog);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the dialog window provides the container.
        View view = inflater.inflate(R.layout.dialog_device_log, null);
        bindViews(view);
        if (viewCreatedListener != null) {
            // Runs after bindViews, so a listener sees views that are already filled.
            viewCreatedListener.onContentCreated();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Dialog exists only from this point, so the touch-outside rule cannot be set earlier.
        getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_title);
        messageView = view.findViewById(R.id.tv_message);
        leftButton = view.findViewById(R.id.tv_left_btn);
        rightButton = view.findViewById(R.id.tv_right_btn);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // An empty title hides the title view instead of leaving a blank line.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (titleColor != -1) {
            titleView.setTextColor(titleColor);
        }

        if (!TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
            // LinkMovementMethod makes links inside the message clickable, and the transparent
            // highlight hides the tap colour.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setHighlightColor(Color.TRANSPARENT);
        } else {
            messageView.setVisibility(View.GONE);
        }

        // Without left text, the button keeps whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(leftButtonText)) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(leftButtonText);
        }
        // Set without a check. With no right text this passes null, which a TextView shows as
        // empty.
        rightButton.setText(rightButtonText);
    }

    @Override
    public void onResume() {
        super.onResume();
        adjustWindowLayout();
    }

    private void adjustWindowLayout() {
        // Skipped once the host is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        WindowManager.LayoutParams lp = null;
        // getDialog or its window can be null. Any exception leaves lp null, and the layout stays
        // unchanged.
        try {
            lp = getDialog().getWindow().getAttributes();
        } catch (Exception e) {
        }
        if (lp == null) {
            return;
        }

        // Example: density 3.0 gives y = -(3.0 * 100 / 3) = -100 px, which lifts the dialog; a
        // 1080 px wide screen gives a width of 1080 * 7 / 9 = 840 px.
        lp.y = (-(int) (ClickUtils.getDensity(getActivity()) * 100.0f / 3.0f)); // move dialog up
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels * 7 / 9;
        getDialog().getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The dismiss listener runs first. Then all references are dropped, so the fragment holds
        // no callers once it is closed.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        if (leftButton != null) {
            leftButton.setOnClickListener(null);
        }
        if (rightButton != null) {
            rightButton.setOnClickListener(null);
        }
        dismissListener = null;
        viewCreatedListener = null;
        leftListener = rightListener = null;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener runs before the dismiss, so it can still use the dialog it is passed.
        if (id == R.id.tv_left_btn) {
            if (leftListener != null) {
                leftListener.onButtonClick(this, 0);
            }
            dismissAllowingStateLoss();
        } else if (id == R.id.tv_right_btn) {
            if (rightListener != null) {
                rightListener.onButtonClick(this, 1);
            }
            dismissAllowingStateLoss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Resolves resources at set time. Each build() call makes a new dialog from the current
     * settings.
     */
    public static class Builder {
        private String title;
        private int titleColor = -1;
        private CharSequence message;
        private String leftButtonText;
        private String rightButtonText;
        private OnButtonClickListener leftListener;
        private OnButtonClickListener rightListener;
        private Context context;
        private DialogInterface.OnDismissListener dismissListener;
        private OnViewCreatedListener viewCreatedListener;
        /**
         * Defaults to true; every dialog shown by BaseDeviceLogFragment turns it off.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getResources().getString(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = context.getResources().getString(title);
            return this;
        }

        public Builder setLeftButton(int text, OnButtonClickListener listener) {
            this.leftButtonText = context.getResources().getString(text);
            this.leftListener = listener;
            return this;
        }

        public Builder setRightButton(int text, OnButtonClickListener listener) {
            this.rightButtonText = context.getResources().getString(text);
            this.rightListener = listener;
            return this;
        }

        /**
         * An empty title, message or button text is not copied, so that dialog field stays null
         * and bindViews hides the view or leaves it as the layout has it.
         */
        public DeviceLogDialog build() {
            DeviceLogDialog alertDialog = DeviceLogDialog.newInstance();

            if (dismissListener != null) {
                alertDialog.setOnDismissListener(dismissListener);
            }

            if (!TextUtils.isEmpty(title)) {
                alertDialog.setTitle(title);
            }

            if (titleColor != -1) {
                alertDialog.setTitleColor(titleColor);
            }

            if (!TextUtils.isEmpty(message)) {
                alertDialog.setMessage(message);
            }

            if (!TextUtils.isEmpty(leftButtonText)) {
                alertDialog.setLeftButton(leftButtonText, leftListener);
            }

            if (!TextUtils.isEmpty(rightButtonText)) {
                alertDialog.setRightButton(rightButtonText, rightListener);
            }

            if (viewCreatedListener != null) {
                alertDialog.setViewCreatedListener(viewCreatedListener);
            }

            // DialogFragment.setCancelable controls whether the back key cancels the dialog.
            alertDialog.setCancelable(cancelable);

            return alertDialog;
        }
    }

    public interface OnViewCreatedListener {
        void onContentCreated();
    }

    public interface OnButtonClickListener {
        void onButtonClick(DeviceLogDialog dialog, int which);
    }
}
