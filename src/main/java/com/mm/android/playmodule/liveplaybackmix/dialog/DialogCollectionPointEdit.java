/*
 * Shows a three-row dialog: rename and delete dismiss it and then call the matching EditListener
 * method, while cancel only dismisses. Both callbacks are skipped when no listener was set, so the
 * rows then only close the dialog.
 */
package com.mm.android.playmodule.liveplaybackmix.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.mm.android.playmodule.R;

/** A collection point's menu: rename or delete it. */
public class DialogCollectionPointEdit extends DialogFragment {
    public interface EditListener {
        void onRename();

        void onDelete();
    }

    private EditListener editListener;

    public void setEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_module_dialog_collection_point_edit, container, false);
        view.findViewById(R.id.tv_rename).setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so it is already closing when the
            // rename or delete work starts.
            dismiss();
            if (editListener != null) {
                editListener.onRename();
            }
        });
        view.findViewById(R.id.tv_delete).setOnClickListener(v -> {
            dismiss();
            if (editListener != null) {
                editListener.onDelete();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
