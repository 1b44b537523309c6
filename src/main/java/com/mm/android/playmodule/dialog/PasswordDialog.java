package com.mm.android.playmodule.dialog;

import android.os.Bundle;

/**
 * Asks a record's key (the stream password dialog, told of the key or of its cancel).
 */
public class PasswordDialog extends VideoEncryptInputDialog {
    /** Told of the key typed (cloudVersion: the record's key version), or that the dialog closed. */
    public interface PasswordDialogListener {
        void onPasswordConfirmed(int cloudVersion, String password);

        void onPasswordCancelled();
    }

    public PasswordDialog() {
    }

    public PasswordDialog(final PasswordDialogListener listener, int titleRes, int tipRes, final int cloudVersion) {
        Bundle args = new Bundle();
        args.putInt("winId", 0);
        args.putInt("tipRes", tipRes);
        args.putBoolean("error", false);
        setArguments(args);
        setListener(new EncryptInputListener() {
            private boolean confirmed;

            @Override
            public void onPasswordRequest(int winId, String password) {
                confirmed = true;
                listener.onPasswordConfirmed(cloudVersion, password);
            }

            @Override
            public void onDialogDismiss() {
                if (confirmed) {
                    confirmed = false;
                    return;
                }
                listener.onPasswordCancelled();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().getInt("tipRes") != 0) {
            getArguments().putString("tip", getString(getArguments().getInt("tipRes")));
        }
    }

    public void clearPasswordInput() {
        clearPassword();
    }

    /** Asks afresh (not as after a wrong key). */
    public void resetErrorState() {
        getArguments().putBoolean("error", false);
    }
}
