/*
 * Requests a new temporary key for an accessory lock and shows it on the same page. newInstance
 * packs the account, device id and accessory id into the arguments, and obtain reads them back
 * under the same keys. The button reads the hours, rejects anything that is not a positive whole
 * number, then sends the request. A success writes the key's number and validity into the result
 * text, and a failure shows the error.
 */
package com.mm.android.devicemodule.devicemanager.p_apdoorlock;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.entity.IApSnapKeyItem;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

/**
 * Gets a new temporary key of an accessory lock for an account, valid for the hours typed from
 * now, and shows it with its validity.
 */
public class SnapKeyObtainFragment extends BaseFragment {
    private final IDeviceModel model = new DeviceModel();

    /**
     * The argument keys here must match the ones obtain reads.
     */
    public static SnapKeyObtainFragment newInstance(String account, String deviceId, String apId) {
        Bundle args = new Bundle();
        args.putString("SNAP_KEYS_OBTAIN_ACCOUNT", account);
        args.putString("device_id", deviceId);
        args.putString("ap_id", apId);
        SnapKeyObtainFragment fragment = new SnapKeyObtainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_ap_snap_key_obtain, container, false);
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
        final EditText hoursEdit = (EditText) view.findViewById(R.id.ap_snap_key_hours);
        view.findViewById(R.id.ap_snap_key_obtain_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hours = hoursEdit.getText().toString().trim();
                int value;
                // Text that is not a whole number, including one too large for an int such as
                // "9999999999", parses as 0 and so is rejected below.
                try {
                    value = Integer.parseInt(hours);
                } catch (NumberFormatException e) {
                    value = 0;
                }
                // Only a value of 1 or more passes: "24" sends 24 hours, while "0", "-5" or an
                // empty box show the hours toast.
                if (TextUtils.isEmpty(hours) || value <= 0) {
                    showToastRes(R.string.device_manager_snap_key_hours_empty);
                    return;
                }
                obtain(view, value);
            }
        });
        return view;
    }

    private void obtain(final View view, int hours) {
        Bundle args = getArguments();
        model.obtainApSnapKey(args.getString("device_id"), args.getString("ap_id"), args.getString("SNAP_KEYS_OBTAIN_ACCOUNT"), hours, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // Ignores a reply that arrives after the fragment is detached.
                if (!isAdded()) {
                    return;
                }
                if (msg.what != 1) {
                    showToastText(ErrorCodeUtils.getErrorMessage(msg.arg1, getActivity()));
                    return;
                }
                // The key number and its validity go on two lines of the result view, and asking
                // again replaces them.
                IApSnapKeyItem key = (IApSnapKeyItem) msg.obj;
                ((TextView) view.findViewById(R.id.ap_snap_key_result)).setText(key.getSnapKey() + "\n" + key.getTimeStr(true));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Drops the reply of a pending request when the view goes.
        model.release();
        super.onDestroyView();
    }
}
