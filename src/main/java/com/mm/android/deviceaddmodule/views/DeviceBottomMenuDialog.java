/*
 * A dialog docked at the bottom. Its arguments fill the title and message when its view is
 * created. onStart, which runs after the dialog exists, applies the outside-touch setting and lays
 * the window full-width at the bottom. When a listener is set, the close button calls it instead
 * of dismissing, so that listener owns closing the dialog.
 */
package com.mm.android.deviceaddmodule.views;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mm.android.deviceaddmodule.R;

/**
 * A tip at the bottom of the screen: a title and a message from the arguments ("TITLE" string id,
 * "MESSAGE", "MESSAGE_GRAVITY"), closed by its button or, when allowed, by a touch outside.
 */
public class DeviceBottomMenuDialog extends DialogFragment {
    public interface OnCloseListener {
        void onClose();
    }

    private OnCloseListener closeListener;
    private boolean cancelOutside;

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setCancelOutside(boolean cancelOutside) {
        this.cancelOutside = cancelOutside;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_add_bottom_menu_dialog, container, false);
        // Missing arguments act as an empty bundle, leaving the layout's title, an empty message
        // and the layout's gravity.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        TextView title = view.findViewById(R.id.tv_title);
        TextView message = view.findViewById(R.id.tv_message);
        if (args.containsKey("TITLE")) {
            // TITLE holds a string resource id, not text.
            title.setText(args.getInt("TITLE"));
        }
        message.setText(args.getString("MESSAGE", ""));
        if (args.containsKey("MESSAGE_GRAVITY")) {
            message.setGravity(args.getInt("MESSAGE_GRAVITY"));
        }
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is read here rather than when it is set, so setCancelOutside takes effect only
        // if called before the dialog starts; the default is false.
        getDialog().setCanceledOnTouchOutside(cancelOutside);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
