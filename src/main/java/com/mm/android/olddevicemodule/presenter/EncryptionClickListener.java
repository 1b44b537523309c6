package com.mm.android.olddevicemodule.presenter;

import android.view.View;

import com.mm.android.logic.db.Device;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.olddevicemodule.R;
import com.mm.android.olddevicemodule.view.contract.EncryptionView;

/**
 * Hands the video encryption page's taps to the page: the title's back, the switch (selected =
 * encrypted, so a tap asks for the other state), change password and forgot password.
 */
public class EncryptionClickListener implements CommonTitle.TitleClickListener, View.OnClickListener {
    private final EncryptionView view;

    public EncryptionClickListener(EncryptionView view, Device device) {
        this.view = view;
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.ID_LEFT) {
            view.onBackClicked();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_encryption_img) {
            view.onEncryptToggled(!v.isSelected());
        } else if (id == R.id.device_settings_modify_psw_tx) {
            view.onModifyPasswordClicked();
        } else if (id == R.id.device_settings_forget_psw_tx) {
            view.onForgetPasswordClicked();
        }
    }
}
