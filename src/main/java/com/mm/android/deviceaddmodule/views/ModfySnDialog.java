/*
 * Dialog for typing a device serial number. A text watcher caps the input at 32 characters,
 * removes spaces as they are typed, and enables the confirm button only when the trimmed text has
 * at least 8 characters. Confirm hands the text to a ResultListener. Cancel clears the text and
 * notifies the listener without closing the dialog. The window width is set in onResume and again
 * on configuration changes. dismiss clears the input and drops the edit-text reference, so input
 * reads and keyboard calls do nothing until onCreateView runs again.
 */
package com.mm.android.deviceaddmodule.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

@SuppressLint("ValidFragment")
public class ModfySnDialog extends BaseDialogFragment {
    /**
     * Set only by the three-argument constructor. With the no-arg constructor it stays null, both
     * buttons report nothing, and the title resource ids stay 0, so the layout's own text is kept.
     */
    private ModfySnDialog.ResultListener resultListener;
    /**
     * Passed unchanged as the first argument of onConfirm.
     */
    private int position;
    private TextView titleView;
    private TextView subtitleView;
    private TextView cancelView;
    private TextView confirmView;
    private TextView errorTipView;
    private ClearEditText snEditText;
    /**
     * Reset to 0 on both cancel and dismiss.
     */
    private int state = 0;
    private int titleResId;
    private int subtitleResId;
    private ProgressBar progressBar;
    private TextWatcher snTextWatcher = new TextWatcher() {
        // Before each edit, the filter array is replaced with a fresh single LengthFilter of 32,
        // with this watcher detached during the swap.
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            snEditText.removeTextChangedListener(snTextWatcher);
            snEditText.getFilters()[0] = null;
            snEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
            snEditText.addTextChangedListener(snTextWatcher);
        }

        // Splitting on " " and joining the parts removes every space, e.g. "AB 12 CD" becomes
        // "AB12CD". setText calls this watcher again, but the new text has no spaces, so that
        // second pass stops. The cursor goes back to where the edit began.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // strip spaces from the entered serial number
            if (s.toString().contains(" ")) {
                String[] parts = s.toString().split(" ");
                StringBuffer stringBuffer = new StringBuffer();

                for (int i = 0; i < parts.length; ++i) {
                    stringBuffer.append(parts[i]);
                }

                snEditText.setText(stringBuffer.toString());
                snEditText.setSelection(start);
            }

        }

        // The watcher is removed and added again before the check. The text is read from the
        // field, not from s, so it reflects any space stripping just done.
        public void afterTextChanged(Editable s) {
            snEditText.removeTextChangedListener(snTextWatcher);
            snEditText.addTextChangedListener(snTextWatcher);
            String snStr = snEditText.getText().toString().trim();
            // Example: "1234567" (7 chars) keeps confirm disabled in colour c10, while "12345678"
            // enables it in colour c43. Button state and colour always follow the same test.
            ClickUtils.setEnabled(!TextUtils.isEmpty(snStr) && snStr.length() >= 8, new View[]{confirmView});
            if (!TextUtils.isEmpty(snStr) && snStr.length() >= 8) {
                confirmView.setTextColor(getResources().getColor(R.color.c43));
            } else {
                confirmView.setTextColor(getResources().getColor(R.color.c10));
            }

        }
    };

    public ModfySnDialog() {
    }

    public ModfySnDialog(ModfySnDialog.ResultListener resultListener, int titleResId, int subtitleResId) {
        this.resultListener = resultListener;
        this.titleResId = titleResId;
        this.subtitleResId = subtitleResId;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NORMAL, R.style.mobile_common_checks_dialog);
    }

    public void onResume() {
        super.onResume();
        this.updateDialogSize();
    }

    /**
     * Skipped once the activity is gone. A missing dialog or window throws a NullPointerException,
     * which is caught and leaves params null, so no size is applied.
     */
    private void updateDialogSize() {
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            WindowManager.LayoutParams params = null;

            try {
                params = this.getDialog().getWindow().getAttributes();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (params != null) {
                // Lifts the dialog by density * 100 / 3 px, so density 3.0 gives y = -100.
                // Any orientation other than portrait and landscape falls back to full screen width.
                params.y = -((int) (ClickUtils.getDensity(this.getActivity()) * 100.0F / 3.0F));
                int orientation = this.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    params.width = ClickUtils.getScreenWidth(this.getActivity());
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.width = ClickUtils.getLandscapeWidth(this.getActivity());
                } else {
                    params.width = ClickUtils.getScreenWidth(this.getActivity());
                }

                this.getDialog().getWindow().setAttributes(params);
            }
        }
    }

    /**
     * Recomputes the width for the new orientation; super is called after that.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        this.updateDialogSize();
        super.onConfigurationChanged(newConfig);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_add_modify_dialog, container, false);

        this.titleView = (TextView) view.findViewById(R.id.title);
        // A resource id of 0 means no title was given, so the layout text stays.
        if (this.titleResId != 0) {
            this.titleView.setText((this.titleView.getResources().getString(titleResId)));
        }

        this.subtitleView = (TextView) view.findViewById(R.id.title1);
        if (this.subtitleResId != 0) {
            this.subtitleView.setText((this.subtitleView.getResources().getString(subtitleResId)));
        }

        this.cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        this.confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        this.errorTipView = (TextView) view.findViewById(R.id.tv_error_tip);
        this.snEditText = (ClearEditText) view.findViewById(R.id.et_input_sn);
        // Confirm starts disabled until the watcher sees 8 trimmed characters.
        ClickUtils.setEnabled(false, new View[]{this.confirmView});
        // The watcher is attached before the initial filter is set. It reinstalls the same 32-char
        // limit before every later edit.
        this.snEditText.addTextChangedListener(this.snTextWatcher);
        this.snEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        this.snEditText.setCopyAble(false);

        this.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Clearing the text runs the watcher, which disables confirm again. The dialog is
                // not dismissed here; the listener decides what happens next.
                ModfySnDialog.this.snEditText.setText("");
                ModfySnDialog.this.hideKeyboard();
                if (ModfySnDialog.this.resultListener != null) {
                    ModfySnDialog.this.resultListener.onCancel2();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        this.confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The keyboard is hidden and the text sent only when a listener exists. The text
                // is passed untrimmed.
                if (ModfySnDialog.this.resultListener != null) {
                    ModfySnDialog.this.hideKeyboard();
                    ModfySnDialog.this.resultListener.onConfirm(position, ModfySnDialog.this.getInputText());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Back-press or outside-touch cancels clear the input and reset state before the base class
     * handles the cancel.
     */
    public void onCancel(DialogInterface dialog) {
        this.clearInput();
        this.state = 0;
        super.onCancel(dialog);
    }

    /**
     * Returns "" once dismiss has nulled the field.
     */
    private String getInputText() {
        return this.snEditText != null ? this.snEditText.getText().toString() : "";
    }

    public void clearInput() {
        if (this.snEditText != null) {
            this.snEditText.setText("");
        }

    }

    /**
     * Hides the keyboard while snEditText is still set. The error tip is hidden and emptied so it
     * does not carry over to the next showing.
     */
    public void onDismiss(DialogInterface dialog) {
        this.hideKeyboard();
        if (this.errorTipView != null) {
            this.errorTipView.setVisibility(View.GONE);
            this.errorTipView.setText("");
        }

        super.onDismiss(dialog);
    }

    /**
     * clearInput must run before snEditText is nulled. After this, getInputText returns "", and
     * hideKeyboard and clearInput do nothing until onCreateView finds the view again.
     */
    public void dismiss() {
        super.dismiss();
        this.clearInput();
        this.state = 0;
        this.progressBar = null;
        this.snEditText = null;
    }

    /**
     * Uses the edit text's window token. It does nothing without an activity or after dismiss.
     */
    public void hideKeyboard() {
        if (this.getActivity() != null && this.snEditText != null) {
            ((InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.snEditText.getWindowToken(), 0);
        }

    }

    /**
     * onConfirm receives the position field and the raw text. onCancel2 is called only by the
     * cancel button.
     */
    public interface ResultListener {
        void onConfirm(int position, String sn);

        void onCancel2();
    }
}
