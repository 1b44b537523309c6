/*
 * Shows the result of cancelling devices, with the image, text and button label all chosen from
 * one boolean argument. The action button finishes the activity and posts a "cancelDevicesEnd"
 * EventBus event only on success. The title back button always posts that event before finishing.
 */
package com.mm.android.usermodule.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.usermodule.R;

import org.greenrobot.eventbus.EventBus;

public class CancelDevicesResultFragment extends BaseFragment {

    private CommonTitle titleBar;
    private ImageView resultImage;
    private TextView resultText;
    private Button  actionButton;

    /**
     * Stays false until updateViews reads the argument; updateViews runs in onCreateView, before
     * any click can happen.
     */
    private boolean cancelSuccess = false;

    public static CancelDevicesResultFragment newInstance(boolean cancelSuccess) {
        CancelDevicesResultFragment fragment = new CancelDevicesResultFragment();
        Bundle bundle = new Bundle();
        // This key must match the one read in updateViews, or the screen falls back to the failure
        // state.
        bundle.putBoolean("cancelDevicesSuccess", cancelSuccess);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_module_fragment_cancel_devices_result, container, false);
        initViews(view);
        updateViews();
        return view;
    }

    private void initViews(View view) {
        initTitle(view);
        resultImage = (ImageView)view.findViewById(R.id.user_module_cancel_devices_result_iv);
        resultText = (TextView)view.findViewById(R.id.user_module_cancel_devices_result_tv);
        actionButton = (Button)view.findViewById(R.id.user_module_cancel_devices_result_btn);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (cancelSuccess) {
                    // On failure the button, labelled retry, only finishes the activity and posts
                    // no event.
                    EventBus.getDefault().post(new BaseEvent("cancelDevicesEnd"));
                }

                if (getActivity() != null) {
                    getActivity().finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initTitle(View view) {
        titleBar = (CommonTitle)view.findViewById(R.id.common_title);
        titleBar.initView(R.drawable.user_module_title_back, 0, R.string.user_account_cancel_devices);
        titleBar.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int id) {
                if (id == CommonTitle.ID_LEFT) { // back
                    // Unlike the action button, back posts the end event whether cancellation
                    // succeeded or failed.
                    EventBus.getDefault().post(new BaseEvent("cancelDevicesEnd"));
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
    }

    private void updateViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing bundle or key leaves cancelSuccess false, so the failure image, text and
            // retry label are shown.
            cancelSuccess = bundle.getBoolean("cancelDevicesSuccess", false);
        }

        resultImage.setImageDrawable(cancelSuccess ?
                getResources().getDrawable(R.drawable.user_module_me_device_cancel_success) :
                getResources().getDrawable(R.drawable.user_module_me_device_cancel_fail));

        resultText.setText(cancelSuccess ?
                getResources().getString(R.string.user_account_cancel_devices_success_tip) :
                getResources().getString(R.string.user_account_cancel_devices_fail_tip));

        actionButton.setText(cancelSuccess ?
                getResources().getString(R.string.common_complete) :
                getResources().getString(R.string.mobile_common_retry));
    }
}
