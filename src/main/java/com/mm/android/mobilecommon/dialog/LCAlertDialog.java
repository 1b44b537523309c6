/*
 * Builds and shows an alert dialog fragment with an optional title and message, an optional
 * underlined second message that acts as a link, one or two buttons, and an optional check box.
 * Callers fill a Builder; build copies each non-empty value into a fresh instance through private
 * setters, and bindViews later pushes those fields into the views. Button clicks report which
 * button (0 left, 1 right) and the check box state, then dismiss. A tap on the second message
 * reports 2 and leaves the dialog open. onDismiss detaches handlers and drops listeners.
 */
package com.mm.android.mobilecommon.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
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

public class LCAlertDialog extends BaseDialogFragment implements View.OnClickListener {

    private CharSequence message;
    private CharSequence secondMessage;
    private String title;
    private String leftText;
    private String rightText;
    private String checkBoxText;

    private ButtonClickListener leftListener;
    private ButtonClickListener rightListener;
    private ButtonClickListener secondClickListener;
    /**
     * -1 means no color was set; opaque white is also -1 as an int, so it cannot be applied
     * through this field.
     */
    private int titleColor = -1;
    private DialogInterface.OnDismissListener dismissListener;
    private TextView titleView;
    private TextView messageView;
    private TextView secondMessageView;
    private CheckBox neverRemindCheckBox;
    private TextView leftButton;
    private TextView rightButton;
    private LinearLayout twoButtonLayout;
    private TextView singleButton;
    private ViewReadyListener createdListener;
    private boolean showCheckBox = false; //是否展示复选框
    /**
     * Read once in onViewCreated; the default false keeps outside touches from cancelling the
     * dialog.
     */
    boolean canceledOnTouchOutside = false;

    /**
     * Must be called before the view is created, since onViewCreated reads the field only once; a
     * later call leaves a shown dialog unchanged.
     */
    public void setCanceledOnTouchOutside2(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    private void setMessage(CharSequence message) {
        this.message = message;
    }

    /**
     * The second message and its listener are stored together; that listener receives which 2.
     */
    private void setSecondMessage(CharSequence message, ButtonClickListener listener) {
        this.secondMessage = message;
        this.secondClickListener = listener;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    private void setTitleColor(int color) {
        this.titleColor = color;
    }

    /**
     * Text and listener travel as a pair; bindViews uses the texts to decide whether one button or
     * two appear.
     */
    private void setLeftButton(String text, ButtonClickListener listener) {
        this.leftText = text;
        this.leftListener = listener;
    }

    private void setRightButton(String text, ButtonClickListener listener) {
        this.rightText = text;
        this.rightListener = listener;
    }

    private void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    private void setCreatedListener(ViewReadyListener listener) {
        createdListener = listener;
    }

    private void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    private void setCheckBoxText(String text) {
        this.checkBoxText = text;
    }

    /**
     * A plain constructor with no arguments bundle, so everything set through the Builder lives
     * only in fields.
     */
    public static LCAlertDialog newInstance() {
        LCAlertDialog dialogFragment = new LCAlertDialog();
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.mobile_common_checks_dialog);
        // Recreated by the system: what the builder set (texts, listeners) is gone, so it closes.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; bindViews runs before the ready callback so the listener sees
        // filled views.
        View view = inflater.inflate(R.layout.mobile_common_lc_alert_dialog_layout, null);
        bindViews(view);
        if (createdListener != null)
            createdListener.onViewReady();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizing again on each resume keeps the width matched to the current orientation.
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
            // A failure reaching the dialog's window leaves params null, and the resize is
            // skipped.
            params = getDialog().getWindow().getAttributes();
        } catch (Exception e) {

        }
        if (params != null) {
            // Offsets the window by the density value times 100/3, negated; for example, density
            // 3.0 gives -100 pixels.
            params.y = (int) -(ClickUtils.getDensity(getActivity()) * 100.0F / 3.0F);
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Only the width changes, for example 864 px on a 1080-pixel-wide portrait screen;
                // the height stays as the window has it.
                params.width = displayMetrics.widthPixels * 4 / 5;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape heightPixels is the short side, so the width is 4/5 of that side.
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
        // The dialog exists by now, so the outside-touch flag set before showing can be applied.
        getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    private void bindViews(View v) {
        titleView = (TextView) v.findViewById(R.id.tv_title);
        messageView = (TextView) v.findViewById(R.id.tv_message);
        secondMessageView = (TextView) v.findViewById(R.id.tv_message2);
        // Underline and anti-aliasing are set on the view's own paint so the second message looks
        // like a link; its color comes from resource c41.
        secondMessageView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        secondMessageView.getPaint().setAntiAlias(true);
        secondMessageView.setTextColor(getActivity().getResources().getColor(R.color.c41));
        leftButton = (TextView) v.findViewById(R.id.tv_left_btn);
        rightButton = (TextView) v.findViewById(R.id.tv_right_btn);
        singleButton = (TextView) v.findViewById(R.id.tv_single_btn);
        neverRemindCheckBox = (CheckBox) v.findViewById(R.id.rb_never_remind);
        // All five clickable views send clicks to this fragment's onClick, which tells them apart
        // by view id.
        secondMessageView.setOnClickListener(LCAlertDialog.this);
        neverRemindCheckBox.setOnClickListener(LCAlertDialog.this);
        leftButton.setOnClickListener(LCAlertDialog.this);
        rightButton.setOnClickListener(LCAlertDialog.this);
        singleButton.setOnClickListener(LCAlertDialog.this);

        twoButtonLayout = (LinearLayout) v.findViewById(R.id.two_button_layout);

        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // A title color is applied only when one was given; otherwise the layout's color stays.
        if (titleColor != -1) {
            titleView.setTextColor(titleColor);
        }

        // A null or empty message hides the message view instead of leaving blank space.
        if (!TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }

        // The second message appears only when non-empty; while it is hidden it cannot be tapped,
        // so the which 2 callback cannot fire.
        if (!TextUtils.isEmpty(secondMessage)) {
            secondMessageView.setVisibility(View.VISIBLE);
            secondMessageView.setText(secondMessage);
        } else {
            secondMessageView.setVisibility(View.GONE);
        }

        // For example, if only setRightButton("OK", l) was used, the single button shows "OK" and
        // a click on it reports which 1.
        if (!TextUtils.isEmpty(leftText) && !TextUtils.isEmpty(rightText)) {
            twoButtonLayout.setVisibility(View.VISIBLE);
            singleButton.setVisibility(View.GONE);
            leftButton.setText(leftText);
            rightButton.setText(rightText);
        } else {
            twoButtonLayout.setVisibility(View.GONE);
            singleButton.setVisibility(View.VISIBLE);
            singleButton.setOnClickListener(LCAlertDialog.this);
            if (!TextUtils.isEmpty(leftText)) {
                singleButton.setText(leftText);
            } else if (!TextUtils.isEmpty(rightText)) {
                singleButton.setText(rightText);
            }
        }
        // The check box is only made visible here; when the flag is false it keeps the layout's
        // visibility.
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

        // The caller's dismiss listener runs before it is cleared below.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        // Detaching handlers and clearing listener fields stops late taps from reaching callbacks
        // and releases the caller's objects.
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
        this.secondClickListener = null;

    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left button reports which 0 and the right reports which 1, each with the check box
        // state; the dialog is dismissed whether or not a listener exists.
        if (id == R.id.tv_left_btn) {
            if (leftListener != null)
                leftListener.onButtonClick(LCAlertDialog.this, 0, neverRemindCheckBox.isChecked());
            // dismissAllowingStateLoss lets the dismiss go through even after the activity has
            // saved its state.
            dismissAllowingStateLoss();

        } else if (id == R.id.tv_right_btn) {
            if (rightListener != null)
                rightListener.onButtonClick(LCAlertDialog.this, 1, neverRemindCheckBox.isChecked());
            dismissAllowingStateLoss();

        } else if (id == R.id.tv_single_btn) {
            // The single button acts as the left button when left text exists, else as the right
            // one; with neither text it only closes the dialog.
            if (!TextUtils.isEmpty(leftText)) {
                if (leftListener != null)
                    leftListener.onButtonClick(LCAlertDialog.this, 0, neverRemindCheckBox.isChecked());
            } else if (!TextUtils.isEmpty(rightText)) {
                if (rightListener != null)
                    rightListener.onButtonClick(LCAlertDialog.this, 1, neverRemindCheckBox.isChecked());
            }
            dismissAllowingStateLoss();

        } else if (id == R.id.rb_never_remind) {

        } else if (id == R.id.tv_message2) {
            // The second message does not dismiss the dialog, so the callback decides whether to
            // close it, using the dialog it is given.
            if (secondClickListener != null) {
                secondClickListener.onButtonClick(LCAlertDialog.this, 2, neverRemindCheckBox.isChecked());
            }
        }
        // Every handled click, including those that dismiss, is forwarded to the tracking helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface ButtonClickListener {
        /**
         * which is 0 for left, 1 for right and 2 for the second message; checked is the check box
         * state at the moment of the click.
         */
        void onButtonClick(LCAlertDialog dialog, int which, boolean checked);
    }

    public interface ViewReadyListener {
        /**
         * Called at the end of onCreateView, once the views hold the copied field values.
         */
        void onViewReady();
    }

    /**
     * Holds settings until build. Resource ids are resolved right away through the Context given
     * to the constructor, so that Context must be able to load resources when each setter is
     * called.
     */
    public static class Builder {
        private CharSequence message;
        private CharSequence secondMessage;
        private String title;
        private String leftText;
        private String rightText;
        private String checkBoxText;

        private ButtonClickListener leftListener;
        private ButtonClickListener rightListener;
        private ButtonClickListener secondClickListener;
        private int titleColor = -1;
        private DialogInterface.OnDismissListener dismissListener;
        private ViewReadyListener createdListener;
        private boolean showCheckBox = false; //是否展示复选框
        private Context context;
        /**
         * Defaults to true, so the dialog can be cancelled unless the caller turns this off.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The id is turned into a string immediately; a later setMessage call of either kind
         * replaces it.
         */
        public Builder setMessage(int resId) {
            message = context.getResources().getString(resId);
            return this;
        }

        public Builder setMessage(CharSequence text) {
            message = text;
            return this;
        }

        public Builder setTitle(int resId) {
            title = context.getResources().getString(resId);
            return this;
        }

        public Builder setTitle(String text) {
            title = text;
            return this;
        }

        /**
         * Takes a color resource id, not a color value, and resolves it immediately to the int
         * color the dialog uses.
         */
        public Builder setTitleColor(int color) {
            titleColor = context.getResources().getColor(color);
            return this;
        }

        public Builder setLeftButton(int resId, ButtonClickListener listener) {
            leftText = context.getResources().getString(resId);
            leftListener = listener;
            return this;
        }

        public Builder setRightButton(int resId, ButtonClickListener listener) {
            rightText = context.getResources().getString(resId);
            rightListener = listener;
            return this;
        }

        public Builder setRightButton(String text, ButtonClickListener listener) {
            rightText = text;
            rightListener = listener;
            return this;
        }

        public Builder setShowCheckBox(boolean showCheckBox) {
            this.showCheckBox = showCheckBox;
            return this;
        }

        /**
         * Also turns the check box on; a later setShowCheckBox(false) hides it again, because the
         * last call wins.
         */
        public Builder setCheckBoxText(int resId) {
            checkBoxText = context.getResources().getString(resId);
            this.showCheckBox = true;
            return this;
        }

        public LCAlertDialog build() {
            // Each non-empty text and non-null listener is copied to the new fragment before it is
            // shown, so bindViews can read them.
            LCAlertDialog dialogFragment = newInstance();
            if (dismissListener != null) {
                dialogFragment.setDismissListener(dismissListener);
            }
            if (!TextUtils.isEmpty(title)) {
                dialogFragment.setTitle(title);
            }
            if (titleColor != -1) {
                dialogFragment.setTitleColor(titleColor);
            }

            if (!TextUtils.isEmpty(message)) {
                dialogFragment.setMessage(message);
            }
            if (!TextUtils.isEmpty(secondMessage)) {
                dialogFragment.setSecondMessage(secondMessage, secondClickListener);
            }
            // A listener given with empty text is dropped, because setLeftButton is only called
            // when the text is non-empty; the right button follows the same rule.
            if (!TextUtils.isEmpty(leftText)) {
                dialogFragment.setLeftButton(leftText, leftListener);
            }
            if (!TextUtils.isEmpty(rightText)) {
                dialogFragment.setRightButton(rightText, rightListener);
            }
            if (createdListener != null) {
                dialogFragment.setCreatedListener(createdListener);
            }
            if (!TextUtils.isEmpty(checkBoxText)) {
                dialogFragment.setCheckBoxText(checkBoxText);
            }
            // Copied unconditionally; false leaves the check box at the layout's visibility.
            dialogFragment.setShowCheckBox(showCheckBox);
            // Passed to DialogFragment.setCancelable; with false, back presses and outside touches
            // cannot cancel the dialog.
            dialogFragment.setCancelable(cancelable);

            return dialogFragment;
        }
    }
}
