/*
 * The first screen of account cancellation: it shows the terms and, on apply, fetches the
 * account's cancellation info from the server. An account that still has bound or shared devices,
 * or is an open-platform user, gets CancellationFailedFragment pushed onto the back stack. Any
 * other account must confirm its identity: a bottom sheet offers email or phone when both are
 * usable, and otherwise a confirm dialog picks phone if one is set and email if not.
 * verifyAndChange then sends a code and opens UserChangeActivity. A progress dialog covers each
 * network request and is dismissed first in each callback.
 */
package com.mm.android.usermodule.account;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.user.AccountCancellationInfo;
import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.entity.user.UniUserInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.helper.RequestCodeHelper;
import com.mm.android.usermodule.bind.UserChangeActivity;

public class AccountCancellationFragment extends BaseFragment {

    private CommonTitle titleBar;
    private Button applyButton;

    /**
     * No arguments are needed; the bundle is left empty.
     */
    public static AccountCancellationFragment newInstance() {
        AccountCancellationFragment fragment = new AccountCancellationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_module_fragment_account_cancellation, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        initTitle(view);
        hideCloudTermIfUnsupported(view);
        applyButton = (Button) view.findViewById(R.id.user_module_cancellation_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                submitCancellation();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void hideCloudTermIfUnsupported(View view) {
        // The cloud-service term is hidden when the OEM configuration reports that cloud service
        // is not supported.
        if (!OemConfig.getInstance().isCloudServiceSupported()) {
            View cloudTermView = view.findViewById(R.id.term_four_cloud);
            cloudTermView.setVisibility(View.GONE);
        }
    }

    private void initTitle(View view) {
        titleBar = (CommonTitle)view.findViewById(R.id.title);
        titleBar.initView(R.drawable.user_module_title_back, 0, R.string.user_account_cancellation);
        titleBar.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int id) {
                if (id == CommonTitle.ID_LEFT) {   // back button
                    // With more than one back-stack entry the top fragment is popped; with one or
                    // none the whole activity is finished.
                    if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 1) {
                        // if has sub-fragment, back to previous
                        getFragmentManager().popBackStack();
                    } else {
                        // otherwise close
                        if (getActivity() == null) {
                            return;
                        }

                        getActivity().finish();
                    }
                }
            }
        });
    }

    private void submitCancellation() {
        showProgress(R.layout.user_module_progress_dialog);
        UnifiedApi.getAccountProvider().getCancellationInfo(new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                dismissProgress();
                // Success needs both what == 1 and arg1 == 0. A failure whose obj is not a
                // BusinessException, or one that arrives after the fragment has left its activity,
                // shows nothing.
                if (msg.what == 1 && msg.arg1 == 0) {
                    handleCheckResult((AccountCancellationInfo) msg.obj);
                } else if (msg.obj instanceof BusinessException && getActivity() != null) {
                    BusinessException exception = (BusinessException) msg.obj;
                    showToastText(ErrorCodeUtils.getErrorMessage(exception, getActivity()));
                }
            }
        });
    }

    private void handleCheckResult(AccountCancellationInfo info) {
        if (info == null) {
            LogUtils.i("32752", "handleCheckCancellationResult - > info == null");
            return;
        }

        LogUtils.i("32752", "handleCheckCancellationResult - > " + info.toString());

        // Any one of the three flags blocks cancellation; bound and shared devices are merged into
        // one hasDevice flag for the failure screen.
        if (info.isHasBindDev() || info.isHasShareDev() || info.isOpenPlatformUser()) {

            boolean hasDevice = info.isHasBindDev() || info.isHasShareDev();
            showCancellationFailed(hasDevice, info.isOpenPlatformUser());

        } else {
            boolean canUseEmail = UnifiedApi.getAccountProvider().canUseEmail();
            boolean canUsePhone = UnifiedApi.getAccountProvider().canUsePhone();
            // have phone & email, bottom sheet select
            // else confirm dialog
            if (canUseEmail && canUsePhone) {
                showBottomSheet();
            } else {
                showConfirmDialog();
            }
        }
    }

    private void showCancellationFailed(boolean hasDevice, boolean isOpenAccount) {
        if (getFragmentManager() == null) {
            return;
        }

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = CancellationFailedFragment.newInstance(hasDevice, isOpenAccount);

        // The failure screen replaces whatever is in the comment container, and the back-stack
        // entry lets the title back button pop back to this screen.
        ft.replace(R.id.comment, fragment);
        ft.addToBackStack(null);
        // commitAllowingStateLoss does not throw if the activity state has already been saved when
        // the network callback arrives; the change may then be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    private void showConfirmDialog() {
        if (getActivity() == null) {
            return;
        }

        final UniUserInfo userInfo = UnifiedApi.getAccountProvider().getCurrentUser();
        String preContent = "";
        // A non-empty phone selects the masked phone, and an empty one selects the masked email;
        // both go into the same string resource. getPhone must not return null, since
        // equalsIgnoreCase is called on it.
        if (!userInfo.getPhone().equalsIgnoreCase("")) {
            preContent = getResources().getString(R.string.me_destroy_account_phone_tip,
                    CryptoUtils.maskPhone(userInfo.getPhone(), userInfo.getAreaCode()));
        } else {
            preContent = getResources().getString(R.string.me_destroy_account_phone_tip,
                    CryptoUtils.maskEmail(userInfo.getEmail()));
        }

        new LCAlertDialog.Builder(getActivity())
                .setTitle(preContent)
                .setLeftButton(R.string.common_cancel, null)
                .setRightButton(R.string.common_confirm, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int which, boolean close) {
                        // The same phone test is repeated on the captured userInfo at click time,
                        // so the channel used always matches the one named in the dialog title.
                        if (!userInfo.getPhone().equalsIgnoreCase("")) {
                            UniAccountUniversalInfo accountInfo = UniAccountUniversalInfo
                                    .createChangePhoneInfo(userInfo, UniAccountUniversalInfo.Usage.AccountCancellation);
                            // Phone and email pass different first arguments to RequestCodeHelper,
                            // the same pair used in showBottomSheet, so each channel always gets
                            // the same request code.
                            int requestCode = RequestCodeHelper.getRequestCode(0, 8);
                            verifyAndChange(accountInfo, requestCode);
                        } else {
                            UniAccountUniversalInfo accountInfo = UniAccountUniversalInfo
                                    .createChangeEmailInfo(userInfo.getEmail(), UniAccountUniversalInfo.Usage.AccountCancellation);
                            int requestCode = RequestCodeHelper.getRequestCode(1073741824, 8);
                            verifyAndChange(accountInfo, requestCode);
                        }
                    }
                }).build().show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * A code is first sent to the chosen phone or email; only when that succeeds (what == 1) is
     * UserChangeActivity opened with the request code, the account info and the value 33.
     */
    private void verifyAndChange(final UniAccountUniversalInfo accountInfo, final int requestCode) {
        showProgress(R.layout.user_module_common_progressdialog_layout);
        UnifiedApi.getAccountProvider().sendValidCode(accountInfo, new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                dismissProgress();
                if (msg.what == 1) {
                    UserChangeActivity.start(getActivity(), requestCode, accountInfo, 33);
                } else if (msg.obj instanceof BusinessException && getActivity() != null) {
                    BusinessException exception = (BusinessException) msg.obj;
                    showToastText(ErrorCodeUtils.getErrorMessage(exception, getActivity()));
                }
            }
        });
    }

    private void showBottomSheet() {
        // The sheet cannot be closed by back or an outside touch (see below), so only its email,
        // phone and cancel buttons close it.
        final BottomSheetDialog bottomSheet =  new BottomSheetDialog(getContext(), R.style.transparet_dialog);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.export_diaolog_bottom_sheet, null);

        final UniUserInfo info = UnifiedApi.getAccountProvider().getCurrentUser();

        dialogView.findViewById(R.id.email_tv).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                UniAccountUniversalInfo accountInfo = UniAccountUniversalInfo
                        .createChangeEmailInfo(info.getEmail(), UniAccountUniversalInfo.Usage.AccountCancellation);
                int requestCode = RequestCodeHelper.getRequestCode(1073741824, 8);
                verifyAndChange(accountInfo, requestCode);
                // The code request has already been started when the sheet is cancelled, so
                // closing the sheet does not stop it.
                bottomSheet.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        dialogView.findViewById(R.id.phone_tv).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                UniAccountUniversalInfo accountInfo = UniAccountUniversalInfo
                        .createChangePhoneInfo(info, UniAccountUniversalInfo.Usage.AccountCancellation);
                int requestCode = RequestCodeHelper.getRequestCode(0, 8);
                verifyAndChange(accountInfo, requestCode);
                bottomSheet.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        dialogView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                bottomSheet.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        bottomSheet.setContentView(dialogView);
        bottomSheet.setCanceledOnTouchOutside(false);
        bottomSheet.setCancelable(false);
        bottomSheet.show();
    }
}
