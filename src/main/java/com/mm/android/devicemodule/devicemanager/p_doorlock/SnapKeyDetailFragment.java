/*
 * Shows one snap key's name and number, taken from the SnapKeyItem in the fragment arguments, and
 * offers to delete it. newInstance packs the item, key id, device id and channel id into the
 * arguments that onCreateView and delete read back. Delete shows a progress dialog and asks the
 * model to remove the key. On success it returns the key id to the host activity with RESULT_OK
 * and closes it; on failure it shows the error and stays. The title's back button and the host's
 * back key both finish the activity through onBackKey.
 */
package com.mm.android.devicemodule.devicemanager.p_doorlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.entity.SnapKeyItem;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.SmartLockSnapKeyInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

/**
 * One snap key of a lock: its name and number; deleting it closes the page with its id
 * (SNAP_KEY_INFO_ID) as the result.
 */
public class SnapKeyDetailFragment extends BaseFragment implements KeyBackHandler {
    /**
     * One model per fragment, released in onDestroyView, so it lives only as long as the view.
     */
    private final IDeviceModel model = new DeviceModel();

    /**
     * The argument keys written here must match the ones read in onCreateView and delete.
     */
    public static SnapKeyDetailFragment newInstance(SnapKeyItem item, String keyId, String deviceId, String channelId) {
        Bundle args = new Bundle();
        args.putSerializable("SNAP_KEY_INFO", item);
        args.putString("SNAP_KEY_INFO_ID", keyId);
        args.putString("device_id", deviceId);
        args.putString("channel_id", channelId);
        SnapKeyDetailFragment fragment = new SnapKeyDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_snap_key_detail, container, false);
        CommonTitle title = (CommonTitle) view.findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_snap_key);
        title.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int id) {
                if (id == CommonTitle.ID_LEFT) {
                    // Back in the title behaves exactly like the back key of the host page.
                    onBackKey();
                }
            }
        });
        // Requires the SNAP_KEY_INFO argument set by newInstance. The info it wraps supplies both
        // texts below.
        SmartLockSnapKeyInfo info = ((SnapKeyItem) getArguments().getSerializable("SNAP_KEY_INFO")).getInfo();
        ((TextView) view.findViewById(R.id.snap_key_detail_name)).setText(info.getName());
        ((TextView) view.findViewById(R.id.snap_key_detail_number)).setText(info.getSnapKey());
        view.findViewById(R.id.snap_key_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        return view;
    }

    private void delete() {
        // Final so the callback returns the same id the request used.
        final String keyId = getArguments().getString("SNAP_KEY_INFO_ID");
        showProgress(R.layout.mobile_common_progressdialog_layout);
        model.deleteSnapKey(getArguments().getString("device_id"), keyId, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // The reply can arrive after the fragment has left its activity, when getActivity
                // would be null. It is then dropped, including the progress dismissal.
                if (!isAdded()) {
                    return;
                }
                dismissProgress();
                // Only what == 1 counts as success. Otherwise arg1 is the error code, which is
                // turned into a message, and the page stays open.
                if (msg.what != 1) {
                    showToastText(ErrorCodeUtils.getErrorMessage(msg.arg1, getActivity()));
                    return;
                }
                // The result carries the deleted key's id under SNAP_KEY_INFO_ID, the same key
                // used for the argument.
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("SNAP_KEY_INFO_ID", keyId));
                getActivity().finish();
            }
        });
    }

    @Override
    public boolean onBackKey() {
        getActivity().finish();
        // Always reports the key as handled, since the activity has already been finished.
        return true;
    }

    @Override
    public void onDestroyView() {
        // The model is released with the view, not with the fragment.
        model.release();
        super.onDestroyView();
    }
}
