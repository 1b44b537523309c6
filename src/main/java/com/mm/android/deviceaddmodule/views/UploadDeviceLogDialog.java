/*
 * Dialog asking whether to upload device logs, with cancel, upload and privacy policy buttons. The
 * fragment itself handles all three clicks. Cancel dismisses the dialog. Upload hands the dialog
 * to an UploadListener, which decides when to close it. The privacy button opens
 * CommonWebViewActivity with the policy title and URL. Outside touches do not close the dialog,
 * the window is 7/9 of the screen width and lifted upward, and dismissal detaches every click
 * listener and the UploadListener.
 */
package com.mm.android.deviceaddmodule.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.common.customview.CommonWebViewActivity;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

public class UploadDeviceLogDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView cancelBtn;
    private TextView uploadBtn;
    private TextView privacyBtn;
    /**
     * Cleared in onDismiss, so it must be set again before each showing.
     */
    private UploadListener uploadListener;


    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.mobile_common_checks_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_upload_device_log, null);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only outside touches are blocked; the back key can still cancel the dialog.
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void initViews(View contentView) {
        cancelBtn = contentView.findViewById(R.id.cancel_btn);
        uploadBtn = contentView.findViewById(R.id.upload_btn);
        privacyBtn = contentView.findViewById(R.id.privacy_agreement_btn);
        cancelBtn.setOnClickListener(this);
        uploadBtn.setOnClickListener(this);
        privacyBtn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateWindowSize();
    }

    /**
     * Any exception while reading the window attributes is swallowed and leaves layoutParams null,
     * so the size stays unchanged. Example: a 1080 px wide screen gives a width of 840 px, and
     * density 3.0 gives y = -100.
     */
    private void updateWindowSize() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        WindowManager.LayoutParams layoutParams = null;
        try {
            layoutParams = getDialog().getWindow().getAttributes();
        } catch (Exception ex) {

        }
        if (layoutParams != null) {
            layoutParams.y = -((int) (ClickUtils.getDensity(getActivity()) * 100 / 3.0f));
            layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels * 7 / 9;
            getDialog().getWindow().setAttributes(layoutParams);
        }

    }

    /**
     * Runs after base dismissal handling. All three buttons lose their click handler and the
     * upload listener is dropped, so clicks after dismissal do nothing.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(null);
        }

        if (uploadBtn != null) {
            uploadBtn.setOnClickListener(null);
        }

        if (privacyBtn != null) {
            privacyBtn.setOnClickListener(null);
        }

        uploadListener = null;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_btn) {
            // dismissAllowingStateLoss still closes the dialog after the host's state has been
            // saved.
            dismissAllowingStateLoss();
        } else if (id == R.id.upload_btn) {
            // Upload does not close the dialog; the listener gets this instance to dismiss it
            // itself.
            if (uploadListener != null) {
                uploadListener.onUpload(this);
            }
        } else if (id == R.id.privacy_agreement_btn){
            // With no activity, the click is tracked and the method returns early, so tracking
            // happens once on this path too.
            if (getActivity() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Passes the privacy policy title, isTitleFollowHTML set to false, and the policy URL
            // string resource to the web view screen.
            Intent intent = new Intent();
            intent.putExtra("WEBTITLE", getActivity().getString(R.string.me_privacy_policy));
            intent.putExtra("isTitleFollowHTML", false);
            intent.putExtra("url", getActivity().getString(R.string.common_privacy_policy_url));
            intent.setClass(getActivity(), CommonWebViewActivity.class);
            getActivity().startActivity(intent);
        }
        // Reached by every click path except the early return above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Receives the dialog so the implementer can dismiss it after starting or finishing the
     * upload.
     */
    public interface UploadListener{
        void onUpload(UploadDeviceLogDialog deviceLogDialog);
    }
}
