/*
 * Renames one key of an accessory lock and hands the new name back to the calling page. The key
 * and the lock come from the host activity's intent, and the edit box starts with the key's
 * current title. Tapping the right title button trims the text, rejects an empty name with a toast
 * and otherwise sends the rename. Only a successful reply sets the result and closes the page; a
 * failure shows the error and leaves the page open for another try.
 */
package com.mm.android.devicemodule.devicemanager.p_apdoorlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.entity.ApKeyInfo;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

/**
 * Renames a key (AP_KEY_INFO of the host's intent) of an accessory lock (DHAP_INFO); the page
 * closes with the new name (AP_KEY_NAME) as its result.
 */
public class KeyRenameFragment extends BaseFragment {
    private final IDeviceModel model = new DeviceModel();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ap_key_rename, container, false);
        // Both extras must be in the host's intent; they are read once here and then used by
        // rename.
        final DHAp ap = (DHAp) getActivity().getIntent().getSerializableExtra("DHAP_INFO");
        final ApKeyInfo key = (ApKeyInfo) getActivity().getIntent().getSerializableExtra("AP_KEY_INFO");
        final EditText nameEdit = (EditText) view.findViewById(R.id.ap_key_name_edit);
        nameEdit.setText(key.getTitle());
        CommonTitle title = (CommonTitle) view.findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back, R.string.device_manager_complete, R.string.device_manager_key_edit);
        title.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int id) {
                if (id == CommonTitle.ID_LEFT) {
                    getActivity().finish();
                } else if (id == CommonTitle.ID_RIGHT) {
                    // Because of the trim, "  Hall  " is sent as "Hall", and a name made only of
                    // spaces counts as empty.
                    String name = nameEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        showToastRes(R.string.device_manager_snap_key_name_empty);
                    } else {
                        rename(ap, key, name);
                    }
                }
            }
        });
        return view;
    }

    private void rename(DHAp ap, ApKeyInfo key, final String name) {
        model.renameApKey(ap.getDeviceId(), ap.getApId(), key.getKeyId(), name, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // Replies that arrive after the fragment is detached are ignored.
                if (!isAdded()) {
                    return;
                }
                if (msg.what != 1) {
                    showToastText(ErrorCodeUtils.getErrorMessage(msg.arg1, getActivity()));
                    return;
                }
                // The caller receives the trimmed name under AP_KEY_NAME, so it sees the name
                // exactly as it was sent.
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("AP_KEY_NAME", name));
                getActivity().finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Drops a rename reply that is still pending when the view goes.
        model.release();
        super.onDestroyView();
    }
}
