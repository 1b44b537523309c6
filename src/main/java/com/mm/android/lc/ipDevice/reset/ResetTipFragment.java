/*
 * Shows a result or guidance page in the reset flow. One layout holds an image, a title, a
 * subtitle, a confirm button, operate and exit buttons, and a change-phone row. Each show method
 * called by the presenter fills in the texts and decides which of these are visible. Confirm and
 * exit finish the screen, operate is left to the presenter, and change phone asks for confirmation
 * before the presenter acts. The navigate methods hand the presenter's chosen next screen to the
 * navigator.
 */
package com.mm.android.lc.ipDevice.reset;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.lc.ipDevice.R;
import com.mm.android.mobilecommon.common.LCConfiguration;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 重置提示界面
 *
 */
public class ResetTipFragment<T extends ResetTipContract.Presenter> extends BaseResetPwdFragment<T>
        implements View.OnClickListener, ResetTipContract.View {
    /**
     * These views are found in initViews and then shown or hidden by whichever show method the
     * presenter calls.
     */
    ImageView tipImage;
    TextView tipTitle;
    TextView tipSubtitle;
    TextView confirmButton;

    TextView operateButton;
    TextView exitButton;
    TextView changePhoneButton;
    View changePhoneLayout;

    /**
     * The request code and message are always stored, and the message may be null; the reset info
     * is stored only when it is not null.
     */
    public static ResetTipFragment newInstance(int requestCode, ResetPwdInfo resetDevicePwdInfo, String message) {
        ResetTipFragment fragment = new ResetTipFragment();
        Bundle args = new Bundle();
        args.putInt(LCConfiguration.PARAM_STRING_REQUEST_CODE, requestCode);
        if (resetDevicePwdInfo != null)
            args.putSerializable("RESET_DEVICE_PWD_INFO_PARAM", resetDevicePwdInfo);

        args.putString("RESET_DEVICE_PWD_MSG_PARAM", message);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_tip, container, false);
    }

    @Override
    public void createPresenter() {
        presenter = (T) new ResetTipPresenter<>(this, getArguments());
    }

    @Override
    protected void initViews(View view) {
        initTitle(view);
        tipImage = view.findViewById(R.id.tip_img);
        tipTitle = view.findViewById(R.id.tip_txt);
        tipSubtitle = view.findViewById(R.id.tip_txt2);
        confirmButton = view.findViewById(R.id.tv_confirm);

        operateButton = view.findViewById(R.id.tv_operate);
        exitButton = view.findViewById(R.id.tv_exit);
        changePhoneLayout = view.findViewById(R.id.ll_change_phone);
        changePhoneButton = view.findViewById(R.id.tv_change_phone);

        // All four buttons share onClick, which tells them apart by view id.
        confirmButton.setOnClickListener(this);
        operateButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        changePhoneButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ((ResetTipContract.Presenter) presenter).loadData();
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Confirm and exit both simply close the screen.
        if (v.getId() == R.id.tv_confirm || v.getId() == R.id.tv_exit)
            finish();
        else if (v.getId() == R.id.tv_operate)
            ((ResetTipContract.Presenter) presenter).operate();
        else if (v.getId() == R.id.tv_change_phone)
            showChangePhoneDialog();

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showChangePhoneDialog() {
        // Stored in the inherited exitDialog field, the same one the base exit prompt uses, so
        // opening that prompt dismisses this one if it is still showing.
        exitDialog = new LCAlertDialog.Builder(getHostContext()).setTitle(R.string.common_hint)
                .setMessage(R.string.device_pwd_reset_dialog_change_phone_msg)
                .setRightButton(R.string.user_account_info_change, new LCAlertDialog.ButtonClickListener() {
                    // Only the right button does anything: the presenter changes the phone. Cancel
                    // just closes the dialog.
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int requestCode, boolean checkBox) {
                        ((ResetTipContract.Presenter) ResetTipFragment.this.presenter).changePhone();
                    }
                })
                .setLeftButton(R.string.common_cancel, null)
                .build();

        exitDialog.show(getFragmentManager(), "");
    }

    @Override
    public void showTipWithConfirm(int titleId, int subtitleId, String imageUrl) {
        // Each show method loads the image only when a URL is given; without one, the image view
        // keeps whatever it showed before.
        if (!TextUtils.isEmpty(imageUrl))
            ImageLoader.getInstance().displayImage(imageUrl, tipImage, getImageOptions());
        // A zero resource id means no text, so the title and subtitle keep their earlier text and
        // visibility.
        if (titleId != 0) {
            tipTitle.setText(titleId);
            tipTitle.setVisibility(View.VISIBLE);
        }
        if (subtitleId != 0) {
            tipSubtitle.setVisibility(View.VISIBLE);
            tipSubtitle.setText(subtitleId);
        }

        // This variant shows a single confirm button and hides operate, exit and the change-phone
        // row.
        confirmButton.setVisibility(View.VISIBLE);

        operateButton.setVisibility(View.GONE);
        exitButton.setVisibility(View.GONE);
        changePhoneLayout.setVisibility(View.GONE);
    }

    @Override
    public void showTipWithOptions(int titleId, String subTitle, String imageUrl, boolean showChangePhone) {
        if (!TextUtils.isEmpty(imageUrl))
            ImageLoader.getInstance().displayImage(imageUrl,tipImage, getImageOptions());
        // Here the title text is set without changing the title's visibility.
        if (titleId != 0)
            tipTitle.setText(titleId);
        // The subtitle comes as a String. Null leaves it unchanged, but an empty string still
        // makes it visible.
        if (subTitle != null) {
            tipSubtitle.setVisibility(View.VISIBLE);
            tipSubtitle.setText(subTitle);
        }

        confirmButton.setVisibility(View.GONE);
        operateButton.setVisibility(View.VISIBLE);
        exitButton.setVisibility(View.VISIBLE);


        // The change-phone row is shown only when the presenter asks for it.
        changePhoneLayout.setVisibility(showChangePhone ? View.VISIBLE : View.GONE);
    }

    /**
     * Makes the image fill the width at 300 dp tall with no margins, scaled to fit and centred.
     * The cast assumes the image's parent is a LinearLayout.
     */
    private void adjustImageSize() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tipImage.getLayoutParams();
        params.height = ClickUtils.dp2px(getHostContext(), 300.0F);
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.setMargins(0,0,0,0);
        tipImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public void showTipWithExit(int titleId, String imageUrl, boolean needAdjustImage) {
        // needAdjustImage picks the layout. When true, the image is enlarged and only exit is
        // shown. When false, the image size is kept and only confirm is shown.
        if (needAdjustImage)
            adjustImageSize();
        if (!TextUtils.isEmpty(imageUrl))
            ImageLoader.getInstance().displayImage(imageUrl,tipImage, getImageOptions());
        if (titleId != 0) {
            tipTitle.setText(titleId);
            tipTitle.setVisibility(View.VISIBLE);
        }

        // The subtitle is made INVISIBLE, so it keeps its space, while the buttons use GONE.
        tipSubtitle.setVisibility(View.INVISIBLE);

        confirmButton.setVisibility(needAdjustImage ? View.GONE : View.VISIBLE);

        operateButton.setVisibility(View.GONE);
        exitButton.setVisibility(needAdjustImage ? View.VISIBLE : View.GONE);
        changePhoneLayout.setVisibility(View.GONE);
    }

    @Override
    public void showTipMessage(String message, String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl))
            ImageLoader.getInstance().displayImage(imageUrl,tipImage, getImageOptions());
        if (message != null) {
            tipTitle.setText(message);
            tipTitle.setVisibility(View.VISIBLE);
        }

        tipSubtitle.setVisibility(View.INVISIBLE);
        confirmButton.setVisibility(View.VISIBLE);

        operateButton.setVisibility(View.GONE);
        exitButton.setVisibility(View.GONE);
        changePhoneLayout.setVisibility(View.GONE);
    }

    @Override
    public void showTipWithOperate(int titleId, String imageUrl, int operateId) {
        // Always enlarges the image, whatever the URL.
        adjustImageSize();
        if (!TextUtils.isEmpty(imageUrl))
            ImageLoader.getInstance().displayImage(imageUrl,tipImage, getImageOptions());
        if (titleId != 0) {
            tipTitle.setText(titleId);
            tipTitle.setVisibility(View.VISIBLE);
        }

        tipSubtitle.setVisibility(View.INVISIBLE);

        confirmButton.setVisibility(View.GONE);
        // With an operateId of 0, the operate button's visibility and text are left as they were.
        if (operateId != 0) {
            operateButton.setVisibility(View.VISIBLE);
            operateButton.setText(operateId);
        }
        exitButton.setVisibility(View.VISIBLE);
        changePhoneLayout.setVisibility(View.GONE);
    }

    /**
     * Builds new options on every call. An empty URI and a failed load both fall back to the same
     * drawable, and images are cached in memory and on disk.
     */
    public static DisplayImageOptions getImageOptions() {
        return new DisplayImageOptions.Builder().cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.avd_hide_password_1)
                .showImageOnFail(R.drawable.avd_hide_password_1)
                .considerExifParams(true).cacheOnDisk(true).cacheInMemory(true)
                .build();
    }

    @Override
    public void navigateWithMessage(int requestCode, String message) {
        ResetNavigator.navigateWithMessage(this, requestCode, message);
    }

    @Override
    public void navigateWithPhone(String phoneNumber, ResetPwdInfo resetDevicePwdInfo) {
        // Always passes false for isVerify; the phone input step passes its own flag instead.
        ResetNavigator.navigateWithPhone(this, phoneNumber, false, resetDevicePwdInfo);
    }

    @Override
    public void navigateWithCode(int requestCode, ResetPwdInfo resetDevicePwdInfo) {
        ResetNavigator.navigateWithCode(this, requestCode, resetDevicePwdInfo);
    }

    @Override
    public void navigateToNext(ResetPwdInfo resetDevicePwdInfo) {
        // The next step is chosen by navigateWithInfo, using only the reset info.
        ResetNavigator.navigateWithInfo(this, resetDevicePwdInfo);
    }

    private void initTitle(View rootView) {
        titleBar = rootView.findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, 0, R.string.mobile_common_reset_device_pwd);
        titleBar.setOnTitleClickListener(this);
    }
}
