/*
 * Lets the user name a new snap key for the lock whose serial is in the DEVICE_SNCODE argument.
 * The create button trims the typed name and rejects an empty one with a toast; otherwise it calls
 * create, which shows progress and asks the model for the key. On success the host activity gets
 * RESULT_OK with the returned SmartLockSnapKeyInfo under SNAP_KEY_INFO and closes. On failure an
 * error toast appears and the page stays for another try.
 */
package com.mm.android.devicemodule.devicemanager.p_doorlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.SmartLockSnapKeyInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

/**
 * Makes a new snap key for the lock DEVICE_SNCODE under the name typed; the page closes with the
 * new key (SNAP_KEY_INFO) as its result.
 */
public class SnapKeySettingFragment extends BaseFragment {
    /**
     * Lives with the view and is released in onDestroyView.
     */
    private final IDeviceModel model = new DeviceModel();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_snap_key_setting, container, false);
        CommonTitle title = (CommonTitle) view.findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_snap_key_obtain);
        title.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int id) {
                if (id == CommonTitle.ID_LEFT) {
                    getActivity().finish();
                }
            }
        });
        // Final so the click listener reads the text at the moment of the press.
        final EditText nameEdit = (EditText) view.findViewById(R.id.snap_key_name_edit);
        view.findViewById(R.id.snap_key_create_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a name of only spaces, such as three blanks, counts as
                // empty and is never sent.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToastRes(R.string.device_manager_snap_key_name_empty);
                    return;
                }
                create(name);
            }
        });
        return view;
    }

    private void create(String name) {
        showProgress(R.layout.mobile_common_progressdialog_layout);
        // The lock is identified only by the DEVICE_SNCODE argument; the typed name is the only
        // other input.
        model.createSnapKey(getArguments().getString("DEVICE_SNCODE"), name, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // Drops a reply that arrives after the fragment is detached, before any call that
                // needs the activity.
                if (!isAdded()) {
                    return;
                }
                dismissProgress();
                // Success is what == 1 only. Any other value shows the message for error code arg1
                // and keeps the page open.
                if (msg.what != 1) {
                    showToastText(ErrorCodeUtils.getErrorMessage(msg.arg1, getActivity()));
                    return;
                }
                // msg.obj is cast to the created key and handed back as the result extra.
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("SNAP_KEY_INFO", (SmartLockSnapKeyInfo) msg.obj));
                getActivity().finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        model.release();
        super.onDestroyView();
    }
}
