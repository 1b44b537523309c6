/*
 * Shows the device being added, with its model, serial number and a QR code generated from the
 * scan result, and lets the user fix the serial, pick a model, save a card image to the photo
 * album and then continue. initViews finds the views and wires the listeners; initData reads the
 * fragment arguments, takes the shared DeviceAddInfo from DeviceAddInfoManager, hands it to a
 * DeviceAddPresenter and fills the views. Pressing next writes the shown serial into that shared
 * object and asks the presenter to query the device. The contract callbacks (onBind, onFinish and
 * the step methods) route to DeviceAddNavigator. chooseAddMode maps the device type and
 * config-mode string to an add type.
 */
package com.mm.android.deviceaddmodule.p_showdevicemodel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.mm.android.deviceaddmodule.DeviceNetInfoManager;
import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.contract.DeviceAddPresenterContract;
import com.mm.android.deviceaddmodule.base.BaseDevAddFragment;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.deviceaddmodule.presenter.DeviceAddPresenter;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.helper.DeviceImageOptions;
import com.mm.android.deviceaddmodule.views.AddBoxTipDialog;
import com.mm.android.deviceaddmodule.views.DeviceBottomMenuDialog;
import com.mm.android.deviceaddmodule.views.ModfySnDialog;
import com.mm.android.mobilecommon.qrcode.parser.DeviceCodeInfo;
import com.mm.android.mobilecommon.qrcode.parser.DeviceCodeParser;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceIntroductionInfo;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.common.customview.CommonWebViewActivity;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class TipShowModelFragment<T extends DeviceAddPresenterContract.Presenter> extends BaseDevAddFragment
    implements View.OnClickListener,
    DeviceAddPresenterContract.View {
    /**
     * Bundle keys that newInstance writes and initData reads back, so both sides must use the same
     * constants.
     */
    private static String onlineAction = "online_action";
    private static String keyIsSnValid = "key_is_sn_valid";
    private static String keyScanResultSn = "key_scan_result_sn";
    private static String keyScanResultDt = "key_scan_result_dt";
    private static String keyScanResult = "key_scan_result";
    private static String keyAddType = "key_add_type";
    private Context context;
    private boolean online;
    /**
     * Starts true, but initData overwrites it with false whenever arguments exist without this
     * key, so the true default only survives when there are no arguments at all.
     */
    private boolean addTypeFlag = true;
    private boolean isSnValid;
    private String scanSn;
    private String scanDt;

    /**
     * Shared object from DeviceAddInfoManager, not a copy held by this fragment: the serial and
     * the current add type written here are seen by the presenter and by later steps.
     */
    private DeviceAddInfo deviceInfo;
    private RelativeLayout deviceInfoLayout;
    private RelativeLayout exportLayout;
    private RelativeLayout saveInfoLayout;
    private ImageView deviceImg;
    private ImageView deviceImgSave;
    private TextView moduleName;
    private TextView moduleSaveTv;
    private TextView watchVideoTv;
    private ImageView moduleImg;
    private TextView safetyCodeTv;
    private TextView tipSafetyCodeTv;

    private TextView snText;
    private TextView snSaveTv;
    private ImageView snEditImg;
    private ImageView codeImg;
    private ImageView codeImgSave;
    private View invalidSnInfo;
    private View saveQrCard;
    private View saveOption;

    private TextView scanAgainTv;
    private TextView tipTv;
    private ImageView helpImg;
    private ImageView clearImg;
    private TextView nextTv;

    /**
     * Created in initData, so the next button relies on initData having run before it is tapped.
     */
    DeviceAddPresenterContract.Presenter presenter;

    /**
     * Kept in fields so a second tap on the same icon can tell whether the dialog is still showing
     * and dismiss it instead of opening another.
     */
    private ModfySnDialog modifySnDialog = null;
    private DeviceBottomMenuDialog bottomMenuDialog = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for building the setup-video intent in the click listener.
        this.context = context;
    }

    /**
     * Packs the five values into arguments so they survive fragment re-creation; for example
     * newInstance(true, false, dt, sn, true) later shows the invalid-serial banner because
     * isSnValid is false.
     */
    public static TipShowModelFragment newInstance(boolean online, boolean isSnValid,
                                                   String scanDt, String scanSn, boolean addType) {
        TipShowModelFragment fragment = new TipShowModelFragment();
        Bundle args = new Bundle();
        args.putBoolean(onlineAction, online);
        args.putBoolean(keyIsSnValid, isSnValid);
        args.putString(keyScanResultDt, scanDt);
        args.putString(keyScanResultSn, scanSn);
        args.putBoolean(keyAddType, addType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance with isSnValid forced to true, so the invalid-serial banner is hidden
     * unless addType logic shows it.
     */
    public static TipShowModelFragment newInstanceSnValid(boolean online,
                                                          String scanDt, String scanSn, boolean addType) {
        return newInstance(online, true, scanDt, scanSn, addType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tip_show_model,
                container, false);
    }

    @Override
    protected void initViews(View view) {
        deviceImg = view.findViewById(R.id.tip_device_img);
        deviceInfoLayout = view.findViewById(R.id.device_info_rl);
        moduleName = view.findViewById(R.id.tip_module);
        moduleImg = view.findViewById(R.id.tip_module_img);
        moduleImg.setOnClickListener(this);
        snText = view.findViewById(R.id.tip_sn);
        snEditImg = view.findViewById(R.id.tip_sn_edit_img);
        snEditImg.setOnClickListener(this);
        codeImg = view.findViewById(R.id.device_code_img);
        invalidSnInfo = view.findViewById(R.id.rl_sn_invalid_info);
        saveQrCard = view.findViewById(R.id.save_qr_card);
        saveOption = view.findViewById(R.id.device_save_option);
        saveQrCard.setOnClickListener(this);
        scanAgainTv = view.findViewById(R.id.tv_scan_sn_again);
        tipTv = view.findViewById(R.id.tv_tip);
        helpImg = view.findViewById(R.id.tip_help_img);
        clearImg = view.findViewById(R.id.iv_tip_clear_iv);
        helpImg.setOnClickListener(this);
        clearImg.setOnClickListener(this);
        // The two tip strings are joined with a comma into one line of text.
        String invalidSnText = getResources().getString(R.string.add_device_invalid_sn_tip1);
        String invalidType = getResources().getString(R.string.add_device_invalid_sn_tip2);
        tipTv.setText(invalidSnText + "," + invalidType);
        exportLayout = view.findViewById(R.id.device_info_export_ly);
        saveInfoLayout = view.findViewById(R.id.device_info_save_rl);
        moduleSaveTv = view.findViewById(R.id.tip_module_save_tv);
        snSaveTv = view.findViewById(R.id.tip_sn_save_tv);
        codeImgSave = view.findViewById(R.id.device_code_img_save_img);
        safetyCodeTv = view.findViewById(R.id.safety_code_tv);
        tipSafetyCodeTv = view.findViewById(R.id.tip_safety_code_tv);
        deviceImgSave = view.findViewById(R.id.tip_device_img_save);
        // Flag value 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE; with a null name this is the
        // usual idiom for clearing the whole back stack.
        invalidSnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack(null, 1);
            }
        });

        watchVideoTv = view.findViewById(R.id.tip_watch_video);
        watchVideoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the setup video in the common web view; the link is only visible when
                // initData found a non-empty URL.
                Intent intent = new Intent();
                intent.putExtra("WEBTITLE", getResources().getString(R.string.common_add_device_title));
                intent.putExtra("url", deviceInfo.getWatchSetupVideoUrl());
                intent.setClass(context, CommonWebViewActivity.class);
                startActivity(intent);
            }
        });

        nextTv = view.findViewById(R.id.tv_next);
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed serial from the text view, which may have been edited through the
                // dialog, is stored in the shared info before the query. The modified serial held
                // by DeviceAddHelper is cleared only after the query call.
                deviceInfo.setDeviceSn(snText.getText().toString().trim());
                presenter.queryDeviceInfo(snText.getText().toString().trim(), deviceInfo.getDeviceCodeModel());
                DeviceAddHelper.setModifiedSn("");
            }
        });
        DeviceAddHelper.onPageCreated();
    }

    @Override
    public void showAddBoxTip() {
        // The dialog is shown only while the preference flag is unset. On either path the flow
        // reaches onFinish, immediately or when the dialog is dismissed.
        if (!PreferenceHelper.getInstance(getActivity()).getBoolean("show_add_box_tip")) {
            AddBoxTipDialog dialog = new AddBoxTipDialog();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onFinish();
                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), dialog.getClass().getName());
        } else {
            onFinish();
        }
    }

    /**
     * Each step callback hands this fragment to DeviceAddNavigator, which performs the page
     * change.
     */
    @Override
    public void onWifiStep() {
        DeviceAddNavigator.goToWifiStep(this);
    }

    @Override
    public void onLocationStep() {
        DeviceAddNavigator.goToLocationStep(this);
    }

    @Override
    public void onAccessoryStep() {
        DeviceAddNavigator.goToAccessoryStep(this);
    }

    @Override
    public void onFinish() {
        DeviceAddNavigator.goToFinish(this);
    }

    @Override
    protected void initData() {
        // The presenter must exist before setDeviceInfo and generateQrCode are called below.
        presenter = new DeviceAddPresenter(this);
        if (getArguments() != null) {
            online = getArguments().getBoolean(onlineAction);
            // Missing keys fall back to isSnValid true, empty serial and type strings, and
            // addTypeFlag false.
            isSnValid = getArguments().getBoolean(keyIsSnValid, true);
            scanSn = getArguments().getString(keyScanResultSn, "");
            scanDt = getArguments().getString(keyScanResultDt, "");
            addTypeFlag = getArguments().getBoolean(keyAddType, false);
        }
        deviceInfo = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        presenter.setDeviceInfo(deviceInfo);
        // The model alias wins when present; otherwise the type string from the scan is shown. The
        // serial likewise prefers the stored one over the scanned one.
        moduleName.setText(TextUtils.isEmpty(deviceInfo.getDeviceModelNameAlias()) ? scanDt : deviceInfo.getDeviceModelNameAlias());
        snText.setText(TextUtils.isEmpty(deviceInfo.getDeviceSn()) ? scanSn : deviceInfo.getDeviceSn());
        // The banner is hidden here, but the isSnValid check below runs afterward, so an invalid
        // serial shows the banner again whatever this flag says.
        if (!addTypeFlag) {
            invalidSnInfo.setVisibility(View.GONE);
        }
        // The video link is shown only when the URL is neither null nor empty.
        if (deviceInfo.getWatchSetupVideoUrl() == null ||
                deviceInfo.getWatchSetupVideoUrl().equals("")) {
            watchVideoTv.setVisibility(View.GONE);
        } else watchVideoTv.setVisibility(View.VISIBLE);
        if (!isSnValid) {
            invalidSnInfo.setVisibility(View.VISIBLE);
            showInvalidSnInfo(true);
        } else {
            showInvalidSnInfo(false);
        }
        // The QR image is built from the raw scan result, not from the possibly edited serial.
        codeImg.setImageBitmap(presenter.generateQrCode(DeviceAddHelper.getScanResult()));
        loadIntroImage();
        DeviceAddHelper.setTitleMode(DeviceAddHelper.TitleMode.MORE);
        // Copies the current model, serial, QR and device image into the export card so it matches
        // the screen before any capture.
        registerActionReceiver();
    }

    @Override
    public void startScan() {
        // Request code 1001 identifies the scan result when it returns to this fragment.
        DeviceAddNavigator.goToScan(this, 1001);
    }

    @Override
    public void showEditStep() {
        DeviceAddNavigator.goToEditStep(this);
    }

    @Override
    public void onBind(boolean isBinding) {
        // The timer wraps only the navigation call, so the reported duration is the time taken to
        // pick and start the next step.
        long startTime = System.currentTimeMillis();
        if (isBinding) {
            addOnlineDevice();
        } else {
            chooseAddMode();
        }
        if (null != deviceInfo) {
            DeviceAddHelper.reportAddResult(true, "", "deviceBind", "", "deviceBind",
                    String.valueOf(System.currentTimeMillis() - startTime), deviceInfo.getDeviceSn(), deviceInfo.getDeviceModel(), 14);
        }

    }

    /**
     * Reads the shared info again from DeviceAddInfoManager. An ap-type device goes to AP mode,
     * with a flag saying whether gateway info exists. For other devices the config-mode string is
     * tested with contains in a fixed order, so the first matching mode wins; for example
     * "SoftAP,SmartConfig" takes the SoftAP branch.
     */
    public void chooseAddMode() {
        DeviceAddInfo deviceAddInfo = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        if (DeviceAddInfo.DeviceType.ap.name()
                .equals(deviceAddInfo.getType())) {
            deviceAddInfo.setCurDeviceAddType(DeviceAddInfo.DeviceAddType.AP);
            startApMode(deviceAddInfo.getGatewayInfo() != null);
        } else {
            // When both model name and nc are empty, the model shown on screen is copied in, so a
            // model typed by hand is carried forward.
            if ((TextUtils.isEmpty(deviceAddInfo.getModelName()) && TextUtils.isEmpty(deviceAddInfo.getNc()))) {
                deviceAddInfo.setModelName(moduleName.getText().toString().trim());// 手填Model添加时要补充上Model
            }
            // An empty config mode is treated as LAN.
            if(TextUtils.isEmpty(deviceAddInfo.getConfigMode())){
                deviceAddInfo.setCurDeviceAddType(DeviceAddInfo.DeviceAddType.LAN);
                startNetworkMode(false);
            }else if (deviceAddInfo.getConfigMode().contains(DeviceAddInfo.ConfigMode.SoftAP.name())) {
                // Net info looked up by serial decides the SoftAP path. When it is found, an
                // already added device or one that cannot connect goes to finish, and only a
                // connectable one starts the SoftAP connection. When it is not found, the SoftAP
                // guide is started. The add type is set only on the not-found path.
                DEVICE_NET_INFO_EX devNetInfo = DeviceNetInfoManager.getInstance().getDeviceNetInfo(deviceAddInfo.getDeviceSn());
                if(devNetInfo != null){
                    if(DeviceAddHelper.isDeviceAdded(deviceAddInfo)){
                        onFinish();
                    }else if(DeviceAddHelper.canConnectSoftAp(devNetInfo)){
                        startSoftApConnect(devNetInfo);
                    }else {
                        onFinish();
                    }
                } else {
                    deviceAddInfo.setCurDeviceAddType(DeviceAddInfo.DeviceAddType.SOFTAP);
                    startSoftApMode();
                }
            } else if (deviceAddInfo.getConfigMode().contains(DeviceAddInfo.ConfigMode.NBIOT.name())) {
                deviceAddInfo.setCurDeviceAddType(DeviceAddInfo.DeviceAddType.NBIOT);
                // A missing IMEI sends the user to IMEI input first; otherwise the NB-IoT step
                // follows.
                if (TextUtils.isEmpty(deviceAddInfo.getImeiCode())) {
                    requestImei();
                } else {
                    canShowProgress();
                }
            } else if (deviceAddInfo.getConfigMode().contains(DeviceAddInfo.ConfigMode.SoundWave.name())
                    || deviceAddInfo.getConfigMode().contains(DeviceAddInfo.ConfigMode.SmartConfig.name())
                    || deviceAddInfo.getConfigMode().toLowerCase().contains(DeviceAddInfo.ConfigMode.SmartConfig.name().toLowerCase())){
                // The third test lowercases both sides, so any casing of SmartConfig matches,
                // while SoundWave must match its exact case.
                deviceAddInfo.setCurDeviceAddType(DeviceAddInfo.DeviceAddType.WLAN);
                startNetworkMode(true);
            } else if (deviceAddInfo.getConfigMode().contains(DeviceAddInfo.ConfigMode.LAN.name())){
                deviceAddInfo.setCurDeviceAddType(DeviceAddInfo.DeviceAddType.LAN);
                startNetworkMode(false);
            } else if (deviceAddInfo.getConfigMode().contains(DeviceAddInfo.ConfigMode.Location.name())) {
                deviceAddInfo.setCurDeviceAddType(DeviceAddInfo.DeviceAddType.LOCAL);
                startLocationMode();
            } else {
                // Any config mode not matched above falls back to WLAN.
                deviceAddInfo.setCurDeviceAddType(DeviceAddInfo.DeviceAddType.WLAN);
                startNetworkMode(true);
            }
        }
    }

    /**
     * Marks the add as ONLINE. An already added device goes to finish. Otherwise only app type 1
     * moves on to the WiFi step, and for other app types this method leaves the page where it is.
     */
    private void addOnlineDevice() {
        deviceInfo.setCurDeviceAddType(DeviceAddInfo.DeviceAddType.ONLINE);
        if (DeviceAddHelper.isDeviceAdded(deviceInfo)) {
            DeviceAddNavigator.goToFinish(this);
        } else {
            if (UnifiedApi.getAppProvider().getAppType() == 1) {
                DeviceAddNavigator.goToWifiStep(this);
            }
        }
    }

    /**
     * 加载配置图片
     */
    private void loadIntroImage() {
        // Picks the first image key present in a fixed priority order (WiFi, SoftAP, location,
        // accessory). If none is present an empty URL is still passed to the loader.
        DeviceIntroductionInfo deviceIntroductionInfo = deviceInfo.getDevIntroductionInfo();
        if (deviceIntroductionInfo != null) {
            if (deviceIntroductionInfo.getImageInfos() != null) {
                HashMap<String, String> imageInfos = deviceIntroductionInfo.getImageInfos();
                String imgUrl = "";
                if (imageInfos.containsKey("WifiModeFinishDeviceImage"))
                    imgUrl = imageInfos.get("WifiModeFinishDeviceImage");
                else if (imageInfos.containsKey("SoftAPModeResultPromptImage"))
                    imgUrl = imageInfos.get("SoftAPModeResultPromptImage");
                else if (imageInfos.containsKey("LocationModeFinishDeviceImage")) {
                    imgUrl = imageInfos.get("LocationModeFinishDeviceImage");
                } else if (imageInfos.containsKey("AccessoryModeFinishDeviceImage")) {
                    imgUrl = imageInfos.get("AccessoryModeFinishDeviceImage");
                }
                ImageLoader.getInstance().displayImage(imgUrl, deviceImg, DeviceImageOptions.getDisplayOptions());
            }
        }
    }

    /**
     * These wrappers each forward to a single DeviceAddNavigator call, giving the add-mode logic
     * one named entry point per mode.
     */
    public void startApMode(boolean hasGateway) {
        DeviceAddNavigator.goToApMode(this, hasGateway);
    }


    public void startNetworkMode(boolean isWlan) {
            DeviceAddNavigator.goToNetworkMode(this, isWlan);
    }

    public void startSoftApMode() {
            DeviceAddNavigator.goToSoftApMode(this);
    }

    public void canShowProgress() {
            DeviceAddNavigator.goToNbIotStep(this);
    }


    public void requestImei() {
            DeviceAddNavigator.goToImeiInput(this);
    }

    public void startLocationMode() {
            DeviceAddNavigator.goToLocationMode(this);
    }

    public void startSoftApConnect(DEVICE_NET_INFO_EX netInfoEx) {
            DeviceAddNavigator.goToSoftApConnect(this, netInfoEx);
    }

    @Override
    public void onClick(View view) {
        // Dispatches the clicks from the views registered with this fragment as listener in
        // initViews.
        if (view.getId() == R.id.tip_module_img) {
            DeviceAddNavigator.goToChooseModel(this, true);
        } else if (view.getId() == R.id.tip_sn_edit_img) {
            // Passes true to open a new dialog unless the current one exists, is showing and is
            // not being removed; only in that case does it pass false to dismiss it.
            showModifySnDialog(!(modifySnDialog != null
                    && modifySnDialog.getDialog() != null && modifySnDialog.getDialog().isShowing()
                    && !modifySnDialog.isRemoving()));
        } else if (view.getId() == R.id.save_qr_card) {
            // The export card is refreshed first so an edited serial or model appears in the saved
            // image. The file is named after the device's sc value.
            registerActionReceiver();
            Bitmap bitmap = captureView(exportLayout);
            saveBitmapToAlbum(getActivity(), bitmap, deviceInfo.getSc());
        } else if (view.getId() == R.id.tip_help_img) {
            showBottomMenu(!(bottomMenuDialog != null
                    && bottomMenuDialog.getDialog() != null && bottomMenuDialog.getDialog().isShowing()
                    && !bottomMenuDialog.isRemoving()));
        } else if (view.getId() == R.id.iv_tip_clear_iv) {
            showInvalidSnInfo(false);
        }
    }

    /**
     * The invalid-serial banner and the save option are shown alternately, never both.
     */
    public void showInvalidSnInfo(boolean isShow) {
        if (isShow) {
            invalidSnInfo.setVisibility(View.VISIBLE);
            saveOption.setVisibility(View.GONE);
        } else {
            invalidSnInfo.setVisibility(View.GONE);
            saveOption.setVisibility(View.VISIBLE);
        }
    }


    public void showModifySnDialog(boolean isShow) {
        if (isShow) {
            // On confirm the new serial replaces the shown one and is also kept in DeviceAddHelper
            // until next is pressed.
            modifySnDialog = new ModfySnDialog(new ModfySnDialog.ResultListener() {
                @Override
                public void onCancel2() {
                    modifySnDialog.dismissAllowingStateLoss();
                }

                @Override
                public void onConfirm(int confirm, String sn) {
                    snText.setText(sn);
                    modifySnDialog.dismissAllowingStateLoss();
                    DeviceAddHelper.setModifiedSn(sn);
                }
            }, R.string.device_add_info, R.string.device_modify_sn_content);
            modifySnDialog.show(getChildFragmentManager(), "UploadDeviceLogDialog");
        } else {
            // Reached from onClick only when modifySnDialog is non-null and showing.
            modifySnDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Renders the view through its drawing cache, which is enabled only for the capture and
     * switched off afterward.
     */
    public Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * 讲bitmap保存到相册
     *
     * @param fileName
     */
    public void saveBitmapToAlbum(Activity context, Bitmap bmp, String fileName) {
        // Images go to DCIM/Camera on external storage; a fileName of X gives the path
        // DCIM/Camera/X.jpg there, and mkdirs creates any missing folders.
        String path = Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + "Camera" + File.separator;
        FileOutputStream fos = null;
        String file = null;
        File f = null;
        try {
            f = new File(path, fileName + ".jpg");
            f.getParentFile().mkdirs();
            file = (f.toString());
            fos = new FileOutputStream(file);
            // JPEG quality 90 of 100, then the success toast is shown.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            showToastRes(R.string.save_album_success);
        } catch (Exception e) {
            e.printStackTrace();
            showToastRes(R.string.save_album_failed);
            return;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs only after the file write succeeded. It asks the media scanner to index the file
        // written above.
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Parses the scan result for the current app type; the safety-code label is shown only when
     * the code is non-empty, and if there is no scan result or the parse yields null the
     * safety-code views keep their previous state. The model, the "S/N "-prefixed serial and both
     * images are then copied from the visible views.
     */
    public void registerActionReceiver() {
        DeviceCodeInfo codeInfo = null;
        if (DeviceAddHelper.getScanResult() != null) {
            codeInfo = DeviceCodeParser.parse(UnifiedApi.getAppProvider().getAppType(), DeviceAddHelper.getScanResult());
        }
        if (codeInfo != null) {
            if (TextUtils.isEmpty(codeInfo.getSafetyCode())) {
                tipSafetyCodeTv.setVisibility(View.GONE);
            } else {
                tipSafetyCodeTv.setVisibility(View.VISIBLE);
            }
            safetyCodeTv.setText(codeInfo.getSafetyCode());
        }
        moduleSaveTv.setText(moduleName.getText().toString().trim());
        snSaveTv.setText("S/N " + snText.getText().toString().trim());
        codeImgSave.setImageDrawable(codeImg.getDrawable());
        deviceImgSave.setImageDrawable(deviceImg.getDrawable());
    }

    /**
     * Toggles in the same way as the serial dialog: a new menu with the save-QR question title and
     * text, or dismissal of the one showing.
     */
    public void showBottomMenu(boolean isShow) {
        if (isShow) {
            bottomMenuDialog = new DeviceBottomMenuDialog();
            bottomMenuDialog.setOnCloseListener(new DeviceBottomMenuDialog.OnCloseListener() {
                @Override
                public void onClose() {
                    bottomMenuDialog.dismissAllowingStateLoss();
                }
            });
            showMenuDialog(R.string.device_add_save_qr_question_tip_title,
                    getResources().getString(R.string.device_add_save_qr_question_tip_content),
                    bottomMenuDialog,
                    -1,
                    getActivity());

        } else {
            bottomMenuDialog.dismiss();
        }
    }

    /**
     * -1 for title or gravity and an empty message mean that key is left out of the arguments. The
     * dialog closes on outside touch and is tagged with its simple class name.
     */
    public void showMenuDialog(int title, String msg, DeviceBottomMenuDialog dialogFragment, int gravity, FragmentActivity ft) {
        Bundle bundle = new Bundle();
        if (title != -1) {
            bundle.putInt("TITLE", title);

        }
        if (!TextUtils.isEmpty(msg)) {
            bundle.putString("MESSAGE", msg);
        }
        if (gravity != -1) {
            bundle.putInt("MESSAGE_GRAVITY", gravity);
        }
        dialogFragment.setArguments(bundle);
        dialogFragment.setCancelOutside(true);
        dialogFragment.show(ft.getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
    }
}
