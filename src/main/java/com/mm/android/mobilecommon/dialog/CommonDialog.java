/*
 * Builds a confirm dialog as a DialogFragment. CommonDialogBuilder writes texts and listeners
 * straight into the fields of one new instance, and create() returns that instance unshown.
 * onCreateView later copies each field into the inflated layout. A text left null hides its view,
 * so a dialog given only a positive button shows one button. canceledOnTouchOutside is read in
 * onCreateDialog, so it must be set before the dialog is shown.
 */
package com.mm.android.mobilecommon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mm.android.mobilecommon.R;

/**
 * A confirm dialog: title, message and up to two buttons. A button closes the dialog, then reports
 * which = 0 (negative) or 1 (positive) to its listener.
 */
public class CommonDialog extends DialogFragment {
    /**
     * These are the values passed as which: bindButton ties 0 to the negative view and 1 to the
     * positive view.
     */
    public static final int BUTTON_NEGATIVE = 0;
    public static final int BUTTON_POSITIVE = 1;

    /**
     * isChecked is the check box's state at the moment of the click, and it is read even when the
     * box is hidden.
     */
    public interface ClickListener {
        void onClick(CommonDialog dialog, int which, boolean isChecked);
    }

    private CharSequence title;
    private CharSequence message;
    private CharSequence negativeText;
    private CharSequence positiveText;
    private CharSequence checkBoxText;
    /**
     * Kept as a field so the click handlers made in bindButton can read the box after onCreateView
     * has run.
     */
    private CheckBox checkBox;
    private ClickListener negativeListener;
    private ClickListener positiveListener;
    /**
     * Defaults to true, so tapping outside closes the dialog unless a caller turns it off before
     * showing it.
     */
    private boolean canceledOnTouchOutside = true;

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the returned view in its dialog
        // itself.
        View view = inflater.inflate(R.layout.mobile_common_dialog_common, container, false);
        bindText((TextView) view.findViewById(R.id.dialog_title), title);
        bindText((TextView) view.findViewById(R.id.dialog_message), message);
        checkBox = (CheckBox) view.findViewById(R.id.dialog_checkbox);
        // The check box goes through bindText like the labels, so without setCheckBoxText it stays
        // GONE.
        bindText(checkBox, checkBoxText);
        bindButton((TextView) view.findViewById(R.id.dialog_negative), negativeText, negativeListener, BUTTON_NEGATIVE);
        bindButton((TextView) view.findViewById(R.id.dialog_positive), positiveText, positiveListener, BUTTON_POSITIVE);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The flag is applied to the Dialog that super builds, because touch-outside cancelling is
        // a Dialog setting, not a fragment setting.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    private static void bindText(TextView view, CharSequence text) {
        view.setText(text);
        // Only null hides the view. An empty string still leaves it VISIBLE, so a title of ""
        // takes up space, while a title never set collapses.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private void bindButton(TextView view, CharSequence text, final ClickListener listener, final int which) {
        bindText(view, text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs. The allowing-state-loss form avoids
                // the exception plain dismiss throws after the activity's state is saved.
                dismissAllowingStateLoss();
                // A button with no listener still closes the dialog.
                if (listener != null) {
                    listener.onClick(CommonDialog.this, which, checkBox.isChecked());
                }
            }
        });
    }

    public static class CommonDialogBuilder {
        private final Context context;
        /**
         * There is one instance per builder, and create returns it each time, so a setter called
         * after create still changes the dialog it returned.
         */
        private final CommonDialog dialog = new CommonDialog();

        public CommonDialogBuilder(Context context) {
            this.context = context;
        }

        public CommonDialogBuilder setTitle(int resId) {
            // Resource overloads resolve the string through context.getString at call time and
            // store only the resulting text.
            return setTitle(context.getString(resId));
        }

        public CommonDialogBuilder setTitle(CharSequence title) {
            dialog.title = title;
            return this;
        }

        public CommonDialogBuilder setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        public CommonDialogBuilder setMessage(CharSequence message) {
            dialog.message = message;
            return this;
        }

        /** Adds a check box under the message; its state reaches the button listeners. */
        public CommonDialogBuilder setCheckBoxText(int resId) {
            dialog.checkBoxText = context.getString(resId);
            return this;
        }

        public CommonDialogBuilder setCancelable(boolean cancelable) {
            // This uses the fragment's own cancelable flag, which decides whether back or outside
            // touches cancel the dialog.
            dialog.setCancelable(cancelable);
            return this;
        }

        public CommonDialogBuilder setNegativeButton(int resId, ClickListener listener) {
            dialog.negativeText = context.getString(resId);
            dialog.negativeListener = listener;
            return this;
        }

        public CommonDialogBuilder setPositiveButton(int resId, ClickListener listener) {
            dialog.positiveText = context.getString(resId);
            dialog.positiveListener = listener;
            return this;
        }

        public CommonDialogBuilder setPositiveButton(CharSequence text, ClickListener listener) {
            dialog.positiveText = text;
            dialog.positiveListener = listener;
            return this;
        }

        public CommonDialog create() {
            return dialog;
        }
    }
}
