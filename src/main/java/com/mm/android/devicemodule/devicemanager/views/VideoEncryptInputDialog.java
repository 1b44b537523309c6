package com.mm.android.devicemodule.devicemanager.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mm.android.devicemodule.R;

/**
 * Asks for the password of an encrypted stream (or a device's RTSP login); the listener gets the
 * input or the cancel, and showStatus tells the user how the check went.
 */
public class VideoEncryptInputDialog extends DialogFragment {
    public interface EncryptInputListener {
        void onEncryptCancel();

        /** type: 0 the stream key, 1 an RTSP login password. */
        void onEncryptInput(int type, String password);
    }

    /** showStatus: the password is being checked, was wrong, or was accepted. */
    public static final int STATUS_CHECKING = 0;
    public static final int STATUS_WRONG = 1;
    public static final int STATUS_OK = 2;

    private final EncryptInputListener listener;
    private final int titleRes;
    private final int tipRes;
    private EditText input;
    private TextView tip;

    public VideoEncryptInputDialog(EncryptInputListener listener, int titleRes, int tipRes) {
        this.listener = listener;
        this.titleRes = titleRes;
        this.tipRes = tipRes;
    }

    /** For the framework's restore only: with no listener the dialog closes at once. */
    public VideoEncryptInputDialog() {
        this(null, 0, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (listener == null) {
            dismissAllowingStateLoss();
            return null;
        }
        View view = inflater.inflate(R.layout.device_encrypt_input_dialog, container, false);
        ((TextView) view.findViewById(R.id.encrypt_title)).setText(titleRes);
        tip = view.findViewById(R.id.encrypt_tip);
        tip.setText(tipRes);
        input = view.findViewById(R.id.encrypt_input);
        view.findViewById(R.id.encrypt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEncryptCancel();
            }
        });
        view.findViewById(R.id.encrypt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEncryptInput(titleRes == R.string.play_module_dev_rtsp_auth_password_title ? 1 : 0, input.getText().toString());
            }
        });
        return view;
    }

    public void clearInput() {
        if (input != null) {
            input.setText("");
        }
    }

    public void showStatus(int status) {
        if (tip != null) {
            tip.setText(status == STATUS_WRONG ? R.string.device_encrypt_wrong_password : status == STATUS_CHECKING ? R.string.mobile_common_data_loading : tipRes);
        }
    }
}
