/*
 * Shows a tip dialog with a "don't show again" checkbox and a close button, and keeps the checkbox
 * state in preferences under the key "show_add_box_tip". When the dialog is built, the checkbox is
 * set from that stored value. Pressing close writes the checkbox state back and dismisses the
 * dialog. The dismissal is then passed on to an optional listener.
 */
package com.mm.android.deviceaddmodule.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

public class AddBoxTipDialog extends BaseDialogFragment {
    /**
     * Optional listener. It is called from onDismiss after the base class has handled the
     * dismissal, so it sees the dialog already closed.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private PreferenceHelper settings = null;
    private CheckBox notShowCheckBox = null;
    private TextView closeView = null;

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.mobile_common_checks_dialog);
        // 注意，getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)相似于getLayoutInflater();
        View contentView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.box_add_tip, null, false);

        // The views are wired before the content view is attached, so the checkbox already shows
        // the stored state on first display.
        initViews(contentView);

        dialog.setContentView(contentView);
        return dialog;
    }

    private void initViews(View contentView){
        settings = PreferenceHelper.getInstance(getActivity());
        notShowCheckBox = (CheckBox) contentView.findViewById(R.id.not_show);
        closeView = (TextView) contentView.findViewById(R.id.close);
        // A stored true shows the box checked. If nothing is stored yet, the box starts with
        // whatever getBoolean returns by default.
        notShowCheckBox.setChecked(settings.getBoolean("show_add_box_tip"));

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick (View v){
                // The current checkbox state is written under the same key that was read at
                // creation, so the next dialog opens with the same choice.
                if (notShowCheckBox.isChecked()) {
                    settings.putBoolean("show_add_box_tip", true);
                } else {
                    settings.putBoolean("show_add_box_tip", false);
                }
                AddBoxTipDialog.this.dismiss ();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after super.onDismiss, and only if a listener was set.
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }
}
