/*
 * Shows a modal dialog fragment with an optional title, a message whose links can be tapped,
 * either two buttons or one, and an optional check box. onCreateView inflates the layout, and
 * bindViews copies the instance fields into the views, so those fields must be filled before the
 * view is created. onResume then sizes the window to the screen orientation. Each button click
 * reports which button was pressed and the check box state to a ButtonClickListener, then
 * dismisses. onDismiss detaches every click handler and drops the listeners.
 */
package com.mm.android.mobilecommon.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public class DeclareDialog extends BaseDialogFragment implements View.OnClickListener {

    private CharSequence message;
    private String title;
    private String leftText;
    private String rightText;
    private String checkBoxText;

    private ButtonClickListener leftListener;
    private ButtonClickListener rightListener;
    /**
     * -1 means no title color was given, so the layout's color is kept; because opaque white is
     * also -1 as an int, white cannot be applied this way.
     */
    private int titleColor = -1;
    private DialogInterface.OnDismissListener dismissListener;
    private TextView titleView;
    private TextView messageView;
    private CheckBox neverRemindCheckBox;
    private TextView leftButton;
    private TextView rightButton;
    private LinearLayout twoButtonLayout;
    private TextView singleButton;
    private ViewReadyListener createdListener;
    private boolean showCheckBox = false; //是否展示复选框
    /**
     * Package-visible and read only in onViewCreated, so changing it after the view exists does
     * not affect the dialog on screen.
     */
    boolean canceledOnTouchOutside = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because DialogFragment only applies it to a dialog created
        // after this call.
        setStyle(STYLE_NORMAL, R.style.mobile_common_checks_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not measured against a
        // container; resizeWindow sets the window size instead.
        View view = inflater.inflate(R.layout.mobile_common_declare_dialog_layout, null);
        bindViews(view);
        // Runs only after bindViews, so the listener sees views already filled from the fields.
        if (createdListener != null)
            createdListener.onViewReady();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on each resume, so the size follows whatever orientation is current at that
        // time.
        resizeWindow();
    }

    /**
     * 根据屏幕方向调整弹框窗口的位置和大小
     */
    private void resizeWindow() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        WindowManager.LayoutParams params = null;
        // Any failure reaching the window, such as no dialog or no window yet, leaves params null,
        // and the resize is then skipped.
        try {
            params = getDialog().getWindow().getAttributes();
        } catch (Exception e) {

        }
        if (params != null) {
            // Offsets the window by the density value times 100/3, negated; at a density of 3.0
            // this gives -100 pixels.
            params.y = (int) -(ClickUtils.getDensity(getActivity()) * 100.0F / 3.0F);
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait uses 4/5 of the screen width and 4/7 of its height; for example,
                // 1080x1920 gives 864x1097 after integer division.
                params.width = displayMetrics.widthPixels * 4 / 5;
                params.height = displayMetrics.heightPixels * 4 / 7;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape both sides come from heightPixels, the short side, so a 1920x1080
                // screen gives an 864x864 window.
                params.width = displayMetrics.heightPixels * 4 / 5;
                params.height = displayMetrics.heightPixels * 4 / 5;
            } else {
                params.width = displayMetrics.widthPixels * 4 / 5;
                params.height = displayMetrics.heightPixels * 4 / 5;
            }
            // The changed attributes take effect only once they are written back to the window.
            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applied here rather than in onCreate because the dialog already exists by this point.
        getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    private void bindViews(View v) {
        titleView = (TextView) v.findViewById(R.id.tv_title);
        messageView = (TextView) v.findViewById(R.id.tv_message);
        leftButton = (TextView) v.findViewById(R.id.tv_left_btn);
        rightButton = (TextView) v.findViewById(R.id.tv_right_btn);
        singleButton = (TextView) v.findViewById(R.id.tv_single_btn);
        neverRemindCheckBox = (CheckBox) v.findViewById(R.id.rb_never_remind);
        // All four clickable views send clicks to this fragment's onClick, which tells them apart
        // by view id.
        neverRemindCheckBox.setOnClickListener(DeclareDialog.this);
        leftButton.setOnClickListener(DeclareDialog.this);
        rightButton.setOnClickListener(DeclareDialog.this);
        singleButton.setOnClickListener(DeclareDialog.this);

        twoButtonLayout = (LinearLayout) v.findViewById(R.id.two_button_layout);

        // A null or empty title hides the title view instead of leaving a blank line.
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
            messageView.setMovementMethod(LinkMovementMethod.getInstance());// 添加文字链接并点击监听
            // A transparent highlight means a tapped link shows no colored background.
            messageView.setHighlightColor(0x00000000);
        } else {
            messageView.setVisibility(View.GONE);
        }

        // Two buttons appear only when both texts are non-empty. Otherwise the single button shows
        // the left text, else the right text, else whatever label the layout gives it.
        if (!TextUtils.isEmpty(leftText) && !TextUtils.isEmpty(rightText)) {
            twoButtonLayout.setVisibility(View.VISIBLE);
            singleButton.setVisibility(View.GONE);
            leftButton.setText(leftText);
            rightButton.setText(rightText);
        } else {
            twoButtonLayout.setVisibility(View.GONE);
            singleButton.setVisibility(View.VISIBLE);
            singleButton.setOnClickListener(DeclareDialog.this);
            if (!TextUtils.isEmpty(leftText)) {
                singleButton.setText(leftText);
            } else if (!TextUtils.isEmpty(rightText)) {
                singleButton.setText(rightText);
            }
        }
        // The check box is only ever made visible here; when showCheckBox is false it keeps the
        // layout's visibility.
        if (showCheckBox) {
            neverRemindCheckBox.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(checkBoxText)) {
            neverRemindCheckBox.setText(checkBoxText);
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The caller's dismiss listener runs first, before it is cleared below.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        // Detaching handlers and clearing listener references stops late taps from reaching
        // callbacks and keeps the fragment from holding the caller's objects.
        if (neverRemindCheckBox != null)
            neverRemindCheckBox.setOnClickListener(null);
        if (leftButton != null)
            leftButton.setOnClickListener(null);
        if (rightButton != null)
            rightButton.setOnClickListener(null);
        if (singleButton != null)
            singleButton.setOnClickListener(null);
        this.dismissListener = null;
        this.createdListener = null;
        this.rightListener = null;
        this.leftListener = null;

    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left button reports which 0 and the right reports which 1, each with the check box
        // state. The dialog is dismissed whether or not a listener is set.
        if (id == R.id.tv_left_btn) {
            if (leftListener != null)
                leftListener.onButtonClick(DeclareDialog.this, 0, neverRemindCheckBox.isChecked());
            dismissAllowingStateLoss();

        } else if (id == R.id.tv_right_btn) {
            if (rightListener != null)
                rightListener.onButtonClick(DeclareDialog.this, 1, neverRemindCheckBox.isChecked());
            dismissAllowingStateLoss();

        } else if (id == R.id.tv_single_btn) {
            // The single button stands in for the left button when left text exists, otherwise for
            // the right one. With neither text no callback runs, but the dialog still closes.
            if (!TextUtils.isEmpty(leftText)) {
                if (leftListener != null)
                    leftListener.onButtonClick(DeclareDialog.this, 0, neverRemindCheckBox.isChecked());
            } else if (!TextUtils.isEmpty(rightText)) {
                if (rightListener != null)
                    rightListener.onButtonClick(DeclareDialog.this, 1, neverRemindCheckBox.isChecked());
            }
            dismissAllowingStateLoss();

        } else if (id == R.id.rb_never_remind) {

        }
        // Every click, including those that dismiss, is passed to the tracking helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface ButtonClickListener {
        /**
         * which is 0 for the left button and 1 for the right; checked is the check box state at
         * the moment of the click.
         */
        void onButtonClick(DeclareDialog dialog, int which, boolean checked);
    }

    public interface ViewReadyListener {
        void onViewReady();
    }

}
