/*
 * Shows a rename dialog that cannot be cancelled by back or outside taps. Its text field is
 * prefilled with a given name and re-checked against a length limit on each edit. newInstance
 * packs the title, default name and button labels into arguments. onCreateView builds the field
 * and the button handlers, and onViewCreated applies the labels from those arguments. Confirming a
 * non-blank name posts a RenameSuccessEvent on the default EventBus, also sends the name to the
 * handler if one is present, and closes the dialog; a blank name shows a toast and keeps the
 * dialog open.
 */
package com.mm.android.mobilecommon.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.eventbus.event.common.RenameSuccessEvent;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;

public class LocalFileRenameDialog extends BaseDialogFragment {

    private TextView confirmView, cancelView, titleView, messageView;
    private EditText nameInput;
    private Handler handler;
    /**
     * Upper bound handed to CryptoUtils.limitInputLength on every text change; it is not read
     * anywhere else here.
     */
    private int maxNameLength = 20;

    /**
     * Kept in a field so applyNameLimit can detach and reattach this same instance; only
     * onTextChanged does any work.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            applyNameLimit(charSequence);

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    // Re-applies the length limit without re-triggering the watcher.
    private void applyNameLimit(CharSequence s) {
        // Detaching first matters because limitInputLength receives nameInput and may rewrite its
        // text, which would otherwise call onTextChanged again from inside itself.
        nameInput.removeTextChangedListener(textWatcher);
        // Passes the length of the raw text alongside the normalized string, so the two can differ
        // when normalization changes the characters.
        CryptoUtils.limitInputLength(s.length(), CryptoUtils.normalizeText(s.toString()), nameInput, this.maxNameLength);
        nameInput.addTextChangedListener(textWatcher);
    }

    /**
     * Every dialog made here carries TITLE, DEFAULT_NAME and both button keys, and is
     * non-cancelable, so only the two buttons close it.
     */
    public static LocalFileRenameDialog newInstance(String name, int titleRes, int bottomTvLeft, int bottomTvRight) {
        Bundle args = new Bundle();
        args.putInt("TITLE", titleRes);
        args.putString("DEFAULT_NAME", name);
        args.putInt("BOTTOM_TV_LEFT", bottomTvLeft);
        args.putInt("BOTTOM_TV_RIGHT", bottomTvRight);
        LocalFileRenameDialog fragment = new LocalFileRenameDialog();
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.mobile_common_dialog_alert);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobile_common_rename_dialog, container, false);
        titleView = (TextView) view.findViewById(R.id.title);
        messageView = (TextView) view.findViewById(R.id.title1);
        messageView.setVisibility(View.GONE);
        nameInput = (EditText) view.findViewById(R.id.et_user_input);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.setEms(10);
        nameInput.setHint(R.string.mobile_common_file_video_rename_hint);
        nameInput.setVisibility(View.VISIBLE);
        confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (nameInput != null) {
                    // The blank check uses the trimmed text. For example, "   " is rejected with a
                    // toast and the dialog stays open, while " a " passes and is sent with its
                    // spaces intact.
                    if (nameInput.getText().toString().trim().isEmpty()) {
                        showToastRes(R.string.mobile_common_file_rename_invalid_null);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        // Returning here skips dismiss, so the user can correct the name.
                        return;
                    } else {
                        RenameSuccessEvent event = new RenameSuccessEvent("event_message_rename_success",
                                nameInput.getText().toString());

                        // Subscribers receive the name on the default EventBus before the dialog
                        // is dismissed below.
                        EventBus.getDefault().post(event);

                        if (handler != null) {
                            handler.obtainMessage(2, nameInput.getText().toString()).sendToTarget();
                        }
                    }
                }

                // Reached both after a successful rename and when nameInput is null, so confirm
                // closes the dialog in either case.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The watcher is attached only after this prefill, so the default name itself is not
        // passed through the length limit; only later edits are.
        nameInput.setText(getArguments() == null ? "" : getArguments().getString("DEFAULT_NAME"));
        // Puts the cursor after the prefilled name so typing appends to it.
        nameInput.setSelection(nameInput.getText().length());

        nameInput.addTextChangedListener(textWatcher);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Together with setCancelable in newInstance and setCanceledOnTouchOutside in
        // onViewCreated, this means back presses and outside taps do not close the dialog.
        dialog.setCancelable(false);
        return dialog;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        if (getArguments() != null) {
            // newInstance always stores TITLE as an int, so the Integer branch treats it as a
            // string resource id; the String branch covers arguments supplied some other way.
            if (getArguments().containsKey("TITLE")) {
                Object titleObject = getArguments().get("TITLE");
                if (titleObject instanceof Integer) {
                    titleView.setText((Integer) titleObject);
                } else if (titleObject instanceof String) {
                    titleView.setText((String) titleObject);
                }
            } else {
                titleView.setVisibility(View.GONE);
            }

            if (getArguments().containsKey("MESSAGE")) {
                Object messageObject = getArguments().get("MESSAGE");
                if (messageObject instanceof Integer) {
                    messageView.setText((Integer) messageObject);
                } else if (messageObject instanceof String) {
                    messageView.setText((String) messageObject);
                }
            }

            // Button labels are read as resource ids with getInt; if a key is missing, that button
            // is hidden instead.
            if (getArguments().containsKey("BOTTOM_TV_LEFT")) {
                cancelView.setText(getArguments().getInt("BOTTOM_TV_LEFT"));
            } else {
                cancelView.setVisibility(View.GONE);
            }

            if (getArguments().containsKey("BOTTOM_TV_RIGHT")) {
                confirmView.setText(getArguments().getInt("BOTTOM_TV_RIGHT"));
            } else {
                confirmView.setVisibility(View.GONE);
            }

        }
    }

}
