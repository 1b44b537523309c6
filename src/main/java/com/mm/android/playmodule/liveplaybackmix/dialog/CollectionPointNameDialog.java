package com.mm.android.playmodule.liveplaybackmix.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.mm.android.playmodule.R;

/**
 * Asks a collection point's new name (argument DEFAULT_NAME: the name it has). The confirm
 * listener gets the confirm button with the typed name (trimmed) as its tag; cancel closes.
 */
public class CollectionPointNameDialog extends DialogFragment {
    private View.OnClickListener confirmListener;

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_module_dialog_collection_point_name, container, false);
        final EditText input = view.findViewById(R.id.et_name);
        input.setText(getArguments() == null ? "" : getArguments().getString("DEFAULT_NAME"));
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            v.setTag(input.getText().toString().trim());
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
