/*
 * A password dialog for one window. Its winId, tip text and error flag live in the fragment
 * arguments, and showTip reads them. newInstance writes the first values and update rewrites them
 * while the dialog is open. OK passes the typed password to the listener as either a first try or
 * a retry after an error, and every dismiss is reported to the listener as well.
 */
package com.mm.android.playmodule.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mm.android.playmodule.R;

/**
 * Asks the stream password (video key) of one window. After a wrong one it says so and asks
 * again; the password typed goes to the screen's listener.
 */
public class VideoEncryptInputDialog extends DialogFragment {
    public static final String TAG = "VideoEncryptInputDialog";
    /**
     * Not kept in the arguments. If it is null, OK does nothing and dismissals are not reported.
     */
    private EncryptInputListener listener;
    /**
     * These views are null until onCreateDialog runs; the methods that use them check for that
     * first.
     */
    private TextView tipView;
    private EditText passwordView;

    public static VideoEncryptInputDialog newInstance(int winId, String tip, boolean error) {
        VideoEncryptInputDialog dialog = new VideoEncryptInputDialog();
        Bundle args = new Bundle();
        args.putInt("winId", winId);
        args.putString("tip", tip);
        args.putBoolean("error", error);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(EncryptInputListener listener) {
        this.listener = listener;
    }

    public int getWinId() {
        return getArguments().getInt("winId");
    }

    /** Asks again, for winId, with the tip and whether the last password was wrong. */
    public void update(int winId, String tip, boolean error) {
        // The arguments are written first, so a dialog not yet built will show these values when
        // it is created. The views refresh only if they already exist.
        getArguments().putInt("winId", winId);
        getArguments().putString("tip", tip);
        getArguments().putBoolean("error", error);
        if (tipView != null) {
            showTip();
            passwordView.setText("");
        }
    }

    private void showTip() {
        String tip = getArguments().getString("tip");
        if (getArguments().getBoolean("error")) {
            // With error set, the error text comes first and the tip goes under it after a line
            // break. If the tip is empty, only the error text is shown.
            tip = getString(R.string.play_module_window_password_error) + (TextUtils.isEmpty(tip) ? "" : "\n" + tip);
        }
        tipView.setText(tip);
    }

    public void clearPassword() {
        if (passwordView != null) {
            passwordView.setText("");
        }
    }

    public void hideSoftInput() {
        if (passwordView != null) {
            ((android.view.inputmethod.InputMethodManager) passwordView.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
        }
    }

    /** Shows the error instead of the tip. */
    public void showErrorTip(int textRes) {
        if (tipView != null) {
            // The arguments are not changed, so the next showTip, for example from update,
            // replaces this text with the stored tip.
            tipView.setText(textRes);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.play_module_dialog_encrypt_input, null);
        tipView = view.findViewById(R.id.tv_encrypt_tip);
        passwordView = view.findViewById(R.id.et_encrypt_password);
        showTip();
        // Cancel has no listener and only closes the dialog.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.play_module_window_password)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener == null) {
                            return;
                        }
                        String password = passwordView.getText().toString();
                        // The stored error flag chooses the callback. onPasswordError forwards to
                        // onPasswordRequest unless a listener overrides it.
                        if (getArguments().getBoolean("error")) {
                            listener.onPasswordError(getWinId(), password);
                        } else {
                            listener.onPasswordRequest(getWinId(), password);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismiss, including the one after OK, so listeners hear it after a password
        // was sent too.
        if (listener != null) {
            listener.onDialogDismiss();
        }
    }

    /** Told of the password typed for a window. */
    public interface EncryptInputListener {
        void onPasswordRequest(int winId, String password);

        /** The password typed after a wrong one. */
        default void onPasswordError(int winId, String password) {
            // By default a retry counts as a normal request.
            onPasswordRequest(winId, password);
        }

        /**
         * Listeners that don't care about dismissal need not implement this.
         */
        default void onDialogDismiss() {
        }
    }
}
