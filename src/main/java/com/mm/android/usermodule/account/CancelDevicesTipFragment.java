/*
 * Shows the warning step for cancelling a device. The user must tick an offline confirmation
 * before Next is enabled, and Next then starts a verification-code flow that carries the device's
 * serial, product id and type. The device fields arrive as fragment arguments from newInstance and
 * are copied into fields in initViews, where every path that builds a UniAccountUniversalInfo
 * later reads them. Next opens a bottom sheet when the account has both a phone and an email, and
 * a confirm dialog otherwise. Both routes end in submitVerification, which sends the code and
 * opens UserChangeActivity on success.
 */
package com.mm.android.usermodule.account;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.device.DHBase;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.entity.user.UniUserInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.helper.RequestCodeHelper;
import com.mm.android.usermodule.bind.UserChangeActivity;

public class CancelDevicesTipFragment extends BaseFragment{

    private CommonTitle titleBar;
    private Button nextButton;
    private TextView offlineConfirmText;
    /**
     * Device identity copied from the arguments in initViews. These stay null if no arguments were
     * set and are empty strings for a missing key. They are read only when a verification request
     * is built.
     */
    private String deviceSn;
    private String productId;
    private String deviceType;

    /**
     * Packs the device's id, product id and type under the keys that initViews reads back, so the
     * keys must match on both sides. dhBase must not be null, since its getters are called
     * directly.
     */
    public static CancelDevicesTipFragment newInstance(DHBase dhBase){

        CancelDevicesTipFragment cancelDevicesTipFragment = new CancelDevicesTipFragment();

        Bundle args = new Bundle();
        args.putString("cancelDevicesSn",dhBase.getDeviceId());
        args.putString("cancelDevicesProductID",dhBase.getProductId());
        args.putString("cancelDevicesType",dhBase.getType());

        cancelDevicesTipFragment.setArguments(args);

        return cancelDevicesTipFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_module_fragment_cancel_devices_tip, container, false);
        initViews(view);
        updateCloudStorageTip(view);
        return view;
    }

    private void updateCloudStorageTip(View layout) {
        // The tip stays visible by default and is set to GONE only when the OEM config turns cloud
        // storage off.
        if (!OemConfig.getInstance().isCloudStorageEnabled()) {
            layout.findViewById(R.id.cloud_storage_tip).setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {
        initTitleBar(view);

        nextButton = view.findViewById(R.id.user_module_cancel_devices_next);
        offlineConfirmText = view.findViewById(R.id.confirm_device_offline_tv);
        // Next starts disabled, and the offline confirmation toggle below is the only thing that
        // enables it.
        nextButton.setEnabled(false);

        offlineConfirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Each tap flips the selected state and Next follows it, so a second tap disables
                // Next again.
                v.setSelected(!v.isSelected());
                nextButton.setEnabled(v.isSelected());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                UniUserInfo userInfo = UnifiedApi.getAccountProvider().getCurrentUser();
                // When both phone and email are set, the user picks the verification channel.
                // Otherwise the confirm dialog uses whichever contact exists.
                if(!TextUtils.isEmpty(userInfo.getPhone()) && !TextUtils.isEmpty(userInfo.getEmail())){
                    // 双账号
                    showVerifyMethodSheet();
                }else{
                    // 单一账号
                    showCancelConfirmDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Listeners are wired before this check, so with no arguments the screen still works, but
        // the device fields stay null when requests are built.
        Bundle bundle = getArguments();
        if(bundle == null){
            return;
        }

        deviceSn = bundle.getString("cancelDevicesSn","");
        productId = bundle.getString("cancelDevicesProductID","");
        deviceType = bundle.getString("cancelDevicesType","");

    }

    private void initTitleBar(View view) {
        titleBar = (CommonTitle)view.findViewById(R.id.title);
        titleBar.initView(R.drawable.user_module_title_back, 0, R.string.user_account_cancel_devices);
        titleBar.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int position) {
                if (position == CommonTitle.ID_LEFT) {
                    // Pops back only when more than one entry is stacked; otherwise the host
                    // activity is finished instead.
                    if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 1) {
                        getFragmentManager().popBackStack();
                    } else if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });

    }

    private void showCancelConfirmDialog(){
        // Stops early for a detached fragment, since the dialog needs an activity and its fragment
        // manager.
        if(getActivity() == null){
            return;
        }

        final UniUserInfo userInfo = UnifiedApi.getAccountProvider().getCurrentUser();
        String message;
        // A non-empty phone selects the phone path. The same string resource is used for both
        // paths, filled with either a masked phone (with area code) or a masked email.
        if (!userInfo.getPhone().equalsIgnoreCase("")) {
            message = getResources().getString(R.string.me_destroy_account_phone_tip, CryptoUtils.maskPhone(userInfo.getPhone(), userInfo.getAreaCode()));
        } else {
            message = getResources().getString(R.string.me_destroy_account_phone_tip, CryptoUtils.maskEmail(userInfo.getEmail()));
        }

        new LCAlertDialog.Builder(getActivity())
                .setTitle(message)
                .setLeftButton(R.string.common_cancel, null)
                .setRightButton(R.string.common_confirm, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dlg, int btn, boolean donotask) {
                        UniAccountUniversalInfo info;
                        int requestCode;
                        // Checked again at click time against the userInfo captured when the
                        // dialog opened, so the channel matches the message shown. The phone and
                        // email paths use different creator methods and different first arguments
                        // to RequestCodeHelper.
                        if (!userInfo.getPhone().equalsIgnoreCase("")) {
                            info = UniAccountUniversalInfo.createChangePhoneInfo(userInfo, UniAccountUniversalInfo.Usage.DeviceCancel);
                            requestCode = RequestCodeHelper.getRequestCode(0, 9);
                        } else {
                            info = UniAccountUniversalInfo.createChangeEmailInfo(userInfo.getEmail(), UniAccountUniversalInfo.Usage.DeviceCancel);
                            requestCode = RequestCodeHelper.getRequestCode(1073741824, 9);
                        }

                        // Attaches the device identity so it travels with the verification request
                        // and on to UserChangeActivity.
                        info.setCancelDeviceSn(deviceSn);
                        info.setCancelDevicesProductID(productId);
                        info.setCancelDevicesType(deviceType);

                        submitVerification(info,requestCode);

                    }
                }).build().show(getActivity().getSupportFragmentManager(), null);
    }

    private void submitVerification(final UniAccountUniversalInfo info, final int requestCode) {
        // The progress dialog is dismissed first in every callback outcome.
        showProgress(R.layout.user_module_common_progressdialog_layout);
        UnifiedApi.getAccountProvider().sendValidCode(info, new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                dismissProgress();
                // what == 1 is the success case, and the same info and request code are handed to
                // UserChangeActivity. A failure that is not a BusinessException only closes the
                // progress dialog and shows no message.
                if (msg.what == 1) {
                    UserChangeActivity.start(getActivity(), requestCode, info, 33);
                } else if (msg.obj instanceof BusinessException) {
                    BusinessException e = (BusinessException) msg.obj;
                    showToastText(ErrorCodeUtils.getErrorMessage(e, getActivity()));
                }
            }
        });
    }

    private void showVerifyMethodSheet() {

        // Built with getContext(), so this relies on the fragment being attached. The sheet offers
        // email, phone and cancel.
        final com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(getContext(), R.style.transparet_dialog);
        View bottomSheet = LayoutInflater.from(getContext()).inflate(R.layout.export_diaolog_bottom_sheet, null);

        final UniUserInfo userInfo = UnifiedApi.getAccountProvider().getCurrentUser();

        bottomSheet.findViewById(R.id.email_tv).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // This is the same email path as the single-account dialog, with the same request
                // code, and the same device fields.
                UniAccountUniversalInfo info = UniAccountUniversalInfo.createChangeEmailInfo(userInfo.getEmail(), UniAccountUniversalInfo.Usage.DeviceCancel);
                int requestCode = RequestCodeHelper.getRequestCode(1073741824, 9);

                info.setCancelDeviceSn(deviceSn);
                info.setCancelDevicesProductID(productId);
                info.setCancelDevicesType(deviceType);

                submitVerification(info,requestCode);

                // The sheet closes right after the request is sent, before its result arrives.
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        bottomSheet.findViewById(R.id.phone_tv).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {

                // Phone path, matching the phone branch of showCancelConfirmDialog in its creator,
                // request code and device fields.
                UniAccountUniversalInfo info = UniAccountUniversalInfo.createChangePhoneInfo(userInfo, UniAccountUniversalInfo.Usage.DeviceCancel);
                int requestCode = RequestCodeHelper.getRequestCode(0, 9);

                info.setCancelDeviceSn(deviceSn);
                info.setCancelDevicesProductID(productId);
                info.setCancelDevicesType(deviceType);

                submitVerification(info,requestCode);

                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        bottomSheet.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(final View view) {
                dialog.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        dialog.setContentView(bottomSheet);
        // Back presses and outside taps cannot dismiss the sheet, so one of its three buttons must
        // be used.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

    }
}
