/*
 * Shows the pictures of one alarm message full screen, either one image in a PhotoView or several
 * in a JazzyViewPager, and lets the user decrypt, save, share, open live view or pick another
 * message from a cover popup. parseArguments fills the message, URL list, serial and key in
 * onCreate, and initViews then calls loadAlarmImages. loadAlarmImages asks the message service for
 * missing picture URLs and ends in showImagePager or loadSingleImage. Every image goes through a
 * CoverImageRequest built from cloudPassword, whose callbacks set the shared decodeFailed flag and
 * the lock icon; that flag then gates saving and the password dialog. onPasswordRequest retries
 * the current page with a typed key, and onDestroyView marks the message read and cancels the
 * pending picture query.
 */
package com.mm.android.playmodule.alarmimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageType;
import com.mm.android.mobilecommon.entity.message.UniChannelLatestMessageInfo;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.FileCopyUtils;
import com.mm.android.mobilecommon.utils.FileUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.utils.UiUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.jazzyviewpager.JazzyViewPager;
import com.mm.android.mobilecommon.widget.jazzyviewpager.OutlineContainer;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.dialog.MediaPlayGuideTapDialog;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.popupwindow.CoverPopupWindow;
import com.mm.android.playmodule.utils.CoverImageRequest;
import com.mm.android.playmodule.utils.CoverUrlUtils;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.playmodule.utils.PlaybackFileUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;

/**
 * The fragment is its own page-change listener for imagePager and its own listener for the
 * password dialog, which calls back into onPasswordRequest and onDialogDismiss with the window id
 * it was opened with.
 */
public class ImageAlarmFragment extends BaseFragment implements ViewPager.OnPageChangeListener, VideoEncryptInputDialog.EncryptInputListener {
    private View rootView;
    private UniAlarmMessageInfo alarmMessageInfo;         // 消息列表中点击的消息内容，有此对象后刷新单图和多图都通过此对象
    private String singleImageUrl;                        // 后台给到的单图url
    private List<String> picUrlList;                      // 告警消息图片列表
    private TextView pictureMakingView;                   // 抓图时文本视图
    private Button liveButton;                            // “实时监控”按钮
    private CoverPopupWindow.PopupActionListener popupListener;  //报警图片弹出框的监听
    private CoverPopupWindow.PopupPlayListener popupDismissListener; // 报警图片弹出框消失的监听
    private JazzyViewPager imagePager;                    // 多图情况使用
    private PhotoView photoView;                          // 单图或无图情况使用
    private ImagePagerAdapter pagerAdapter;
    private TextView pageIndexView;                       // 图片页码内容
    /**
     * Read from the IS_MESSAGE_SWITCH_SUPPORT argument; when true, loadAlarmImages fetches
     * pictures with queryMessagePictures and the cover popup gets the whole message, otherwise
     * requestAlarmDetail is used and the popup gets only singleImageUrl.
     */
    private boolean messageSwitchSupported = false;       // 是否支持告警消息切换
    private ImageView lockedStateView;                    // 图片未解码，显示此
    /**
     * Written by the success and error callbacks of each decrypted load; while true, saveImage
     * refuses and a tap on lockedStateView opens the password dialog. It is reset on every page
     * change and in onDestroyView.
     */
    private boolean decodeFailed = false;                 // 是否图片解码失败
    /**
     * Only the query made when switching is supported keeps its callback here, so a later query or
     * onDestroyView can cancel it; the requestAlarmDetail callback is not tracked.
     */
    private MessageCallback progressHandler;              // 获取告警消息图片回调
    /**
     * Passed to CoverUrlUtils.buildCoverUrl for every load; replaced by the key from the cover
     * popup or, after a successful decrypt, by the key typed into the password dialog.
     */
    private String cloudPassword;                         // 图片解密密码
    private String deviceSnCode;                          // 设备唯一标识
    private DisplayImageOptions displayOptions;
    private CoverPopupWindow.PopupMessageSelectListener<UniAlarmMessageInfo> alarmMessageCallback; // 告警消息被选中后回调

    /**
     * Builds the options once and reuses them for every load: RGB_565 bitmaps, EXIF rotation,
     * memory and disk caching, and the big default cover for an empty URL, while loading and on
     * failure. The disk cache matters because saveImageToFile copies the cached file instead of
     * downloading again.
     */
    private DisplayImageOptions getDisplayOptions(){
        if(displayOptions == null){
            displayOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageForEmptyUri(R.drawable.play_module_common_defaultcover_big)
                    .showImageOnLoading(R.drawable.play_module_common_defaultcover_big)
                    .showImageOnFail(R.drawable.play_module_common_defaultcover_big)
                    .considerExifParams(true)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
        }
        return displayOptions;
    }

    /**
     * The bundle is only stored here; onCreate reads it through parseArguments, so keys such as
     * MESSAGE_INFO, SINGLE_IMAGE_URL and DEVICE_SNCODE have to be in it before the fragment is
     * created.
     */
    public static ImageAlarmFragment newInstance(Bundle bundle){
        ImageAlarmFragment fragment = new ImageAlarmFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dismiss listener is only present here if it was set before onCreate; it hears
        // onDismiss(false) now and onDismiss(true) from onDestroyView.
        if(popupDismissListener != null){
            //主动触发关闭窗口
            popupDismissListener.onDismiss(false);
        }
        // fromCreate is true so parsing does not load yet: the views do not exist until
        // onCreateView, and initViews starts the first load itself.
        parseArguments(getArguments(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews looks up every view and starts the first load before the view is returned, so
        // rootView is set before anything can open the popup on it.
        View view = inflater.inflate(R.layout.play_module_image_alarm_layout, container, false);
        rootView = view;
        initViews(view);

        return view;
    }

    private View getRootView(){
        return rootView;
    }

    /**
     * Opens a full-screen CoverPopupWindow for the current message; its selection callback either
     * reloads this fragment in place or hands the chosen message to alarmMessageCallback, and its
     * action callback turns save results into toasts.
     */
    private void showCoverPopup(){
        // Without a message there is no device to name and nothing for the selection callback to
        // compare against.
        if(this.alarmMessageInfo == null){
            return;
        }
        // The popup needs the activity's fragment manager; a detached fragment quietly does
        // nothing.
        if(getActivity() == null || getActivity().getSupportFragmentManager() == null){
            return;
        }
        UnifiedApi.getStatistics().onEvent("B11_message_see_alarm_message_cover", "B11_message_see_alarm_message_cover");
        CoverPopupWindow coverPopupWindow = new CoverPopupWindow(getActivity(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, null);
        coverPopupWindow.attach(getActivity().getSupportFragmentManager(), getActivity());
        String deviceId = this.alarmMessageInfo.getDeviceId();
        String deviceName = UnifiedApi.getDeviceProvider().getDeviceName(deviceId);
        // Falls back to the raw device id when the provider has no name, so the popup title is
        // never empty for a known id.
        deviceName = TextUtils.isEmpty(deviceName) ? deviceId : deviceName;
        LogUtils.info("ImageAlarm", alarmMessageInfo.getId() + "");
        coverPopupWindow.setDeviceName(deviceName);
        // With switching, the popup gets the whole message so it can move between messages;
        // without it, only the single image URL and device id, with false as its last argument.
        if (messageSwitchSupported){
            coverPopupWindow.setMessage(alarmMessageInfo);
        } else {
            coverPopupWindow.setCover(singleImageUrl, deviceId, false);
        }
        coverPopupWindow.setMessageSelectListener(new CoverPopupWindow.PopupMessageSelectListener<UniAlarmMessageInfo>() {
            @Override
            public void onMessageSelected(final UniAlarmMessageInfo messageInfo, final boolean isEncrypt, final String key) {
                if (messageInfo == null) {
                    return;
                }
                // Choosing the message already on screen only retries decryption with the flag and
                // key the popup returns; choosing another one decides whether it can be shown
                // here.
                if (!messageInfo.equals(ImageAlarmFragment.this.alarmMessageInfo)) {
                    DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(messageInfo.getDeviceId());
                    if(device == null){
                        return;
                    }
                    // isJumpPlayback means the new message is shown in this fragment: for smart or
                    // Bluetooth locks only when its type is notOpenedDoor, for DB10 devices only
                    // when the channel's picType is "picture". Example: a lock message of any
                    // other type falls through to popping the back stack and alarmMessageCallback.
                    boolean isJumpPlayback = false;
                    // type stays null when the channel is not in the device cache, so a DB10
                    // message from an uncached channel is handed off rather than shown here.
                    String type = UnifiedApi.getDeviceCacheManager().getChannel(messageInfo.getDeviceId(), messageInfo.getChildId()) == null ? null : UnifiedApi.getDeviceCacheManager().getChannel(messageInfo.getDeviceId(), messageInfo.getChildId()).getPicType();
                    // A device missing from the cache stops the selection above, before either
                    // branch runs.
                    if (DHDevice.DeviceCatalog.SmartLock.name().equals(device.getCatalog()) || DHDevice.DeviceCatalog.BluetoothLock.name().equals(device.getCatalog())){
                        isJumpPlayback = UniAlarmMessageType.notOpenedDoor.name().equalsIgnoreCase(messageInfo.getAlarmMessageType());
                    } else if(device != null && device.getType() == DHDevice.DeviceType.DB10 && TextUtils.equals(type,"picture")){
                        isJumpPlayback = true;
                    }
                    if(isJumpPlayback) {
                        // Message, flag, key and URL list are replaced before loadAlarmImages so
                        // the reload uses them; singleImageUrl keeps its old value and may still
                        // serve as a fallback in getImageUrl.
                        ImageAlarmFragment.this.alarmMessageInfo = messageInfo;
                        ImageAlarmFragment.this.decodeFailed = isEncrypt;
                        ImageAlarmFragment.this.cloudPassword = key;
                        ImageAlarmFragment.this.picUrlList = alarmMessageInfo.getPicurlArray();
                        ImageAlarmFragment.this.loadAlarmImages();
                        return;
                    }
                    // Other messages leave this fragment: one back stack entry is popped, then the
                    // selection is passed on; with no callback set the selection ends after the
                    // pop.
                    if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0){
                        getFragmentManager().popBackStack();
                    }
                    if(ImageAlarmFragment.this.alarmMessageCallback != null) {
                        ImageAlarmFragment.this.alarmMessageCallback.onMessageSelected(messageInfo, isEncrypt, key);
                    }
                } else {
                    // Same message: isEncrypt is stored as decodeFailed and the key replaces
                    // cloudPassword, then everything is reloaded with them.
                    ImageAlarmFragment.this.decodeFailed = isEncrypt;
                    ImageAlarmFragment.this.cloudPassword = key;
                    ImageAlarmFragment.this.loadAlarmImages();
                }
            }
        });
        coverPopupWindow.setActionListener(new CoverPopupWindow.PopupActionListener() {
            @Override
            public void onSaveSuccess() {
                // The popup reports save results for the cover it shows; success and failure only
                // show toasts here.
                showToastRes(R.string.common_saved_to_my_file);
            }

            @Override
            public void onSaveFailed() {
                showToastRes(R.string.mobile_common_bec_common_timeout);
            }
        });
        // The popup is match-parent and anchored at the root view's bottom-left corner, so it
        // covers the whole fragment.
        coverPopupWindow.showAtLocation(getRootView(), Gravity.BOTTOM|Gravity.LEFT, 0, 0);
        // The swipe guide appears at most while this preference reads false, and only with
        // switching supported and the OEM flag on; the same key is handed to the dialog builder.
        if(!PreferenceHelper.getInstance(getActivity()).getBoolean("media_play_is_cover_preview_guide_shown")){
            if (messageSwitchSupported && OemConfig.getInstance().isCoverPreviewGuideEnabled()){
                MediaPlayGuideTapDialog dialog = new MediaPlayGuideTapDialog.Builder()
                        .setGravity(Gravity.CENTER)
                        .setOffsetY(0)
                        .setImageResource(R.mipmap.play_module_guide_videotape_slide)
                        .setScaleType(ImageView.ScaleType.CENTER_CROP)
                        .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setPreferenceKey("media_play_is_cover_preview_guide_shown")
                        .build();
                dialog.show(getActivity().getSupportFragmentManager(), dialog.getClass().getName());
            }
        }
    }

    /**
     * Wires every view and click handler, then starts the first loadAlarmImages; it has to run
     * after parseArguments so the title and the load see the parsed message and serial.
     */
    private void initViews(View rootView){
        imagePager = (JazzyViewPager) rootView.findViewById(R.id.img_pager);
        // onPageSelected drives the page label and each page's decrypt state, so this listener has
        // to be in place before any adapter is set.
        imagePager.addOnPageChangeListener(this);
        imagePager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);

        ImageView tvMore = (ImageView) rootView.findViewById(R.id.tv_more);
        tvMore.setVisibility(View.VISIBLE);
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Fast repeated taps are still reported to the tracking helper but otherwise
                // ignored; every click handler below follows the same pattern.
                if (ClickUtils.isFastDoubleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                showCoverPopup();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        liveButton = (Button) rootView.findViewById(R.id.btn_go_live_play);
        liveButton.setVisibility(View.VISIBLE);
        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // openLiveChannel uses the message's device and child id, so the button does
                // nothing without a message.
                openLiveChannel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        pictureMakingView = (TextView) rootView.findViewById(R.id.tv_play_picture_making);

        pagerAdapter = new ImagePagerAdapter();
        photoView = (PhotoView) rootView.findViewById(R.id.photo_view);
        lockedStateView = (ImageView) rootView.findViewById(R.id.iv_locked_state);
        lockedStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The lock only opens the dialog while decodeFailed; the pager's current item
                // becomes the dialog's window id, which loadImageWithCallback later compares
                // before re-showing it.
                if(decodeFailed){
                    showPasswordInputDialog(imagePager.getCurrentItem());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 图片页码
        pageIndexView = (TextView) rootView.findViewById(R.id.tv_page_index);

        // 保存本地图片
        ImageView saveView = (ImageView) rootView.findViewById(R.id.tv_save);
        ImageView downloadView = (ImageView) rootView.findViewById(R.id.tv_download);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // true shares: the copy goes to the video save path and then a share chooser
                // opens; false only saves to the image path and reports through popupListener.
                saveImage(true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                saveImage(false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        CommonTitle commonTitle = (CommonTitle) rootView.findViewById(R.id.title);
        commonTitle.initView(R.drawable.common_nav_back, 0, 0);
        // The title shows the message name, or the serial argument when there is no message.
        commonTitle.setTitleTextCenter(this.alarmMessageInfo == null ? deviceSnCode : alarmMessageInfo.getName());
        commonTitle.setTextColorCenter(R.color.c43);
        commonTitle.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int buttonIndex) {
                // Only the left back button is handled; it finishes the whole host activity, not
                // just this fragment.
                if(buttonIndex == CommonTitle.ID_LEFT){
                    Activity activity = getActivity();
                    if(activity == null){
                        return;
                    }
                    activity.finish();
                }
            }
        });
        commonTitle.setVisibleBottom(View.GONE);
        // A transparent title without its bottom line lets the image show through behind it.
        commonTitle.setBackgroundColor(commonTitle.getResources().getColor(R.color.play_module_transparent));

        // First load, made once the views it touches exist.
        loadAlarmImages();
    }

    /**
     * Looks up the cached channel for the message's device and child id; when none is cached the
     * device is reported as deleted instead of opening live view.
     */
    private void openLiveChannel(){
        if(this.alarmMessageInfo == null){
            return;
        }
        DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(alarmMessageInfo.getDeviceId(), alarmMessageInfo.getChildId());
        if(channel != null){
            DeviceMainPageHelper.openLivePlayer(UnifiedApi.getDeviceCacheManager().getDevice(channel.getDeviceId()), channel.getChannelIdInterValue(), false);
        } else {
            showToastRes(R.string.mobile_common_bec_device_has_deleted);
        }
    }

    /**
     * Hides the live button and the picture-being-made label first; loadSingleImage shows them
     * again only when it has no URL at all, so they act as the no-picture fallback.
     */
    private void loadAlarmImages(){
        pictureMakingView.setVisibility(View.GONE);
        liveButton.setVisibility(View.GONE);

        // Without switching, a message whose first URL resolves empty is completed with
        // requestAlarmDetail; a non-empty URL, or no message, goes straight to the single view.
        if(!messageSwitchSupported){
            setPageIndexText("");
            // getImageUrl(0) tries the list, then the thumbnail, then singleImageUrl, so an empty
            // result means none of them is set.
            String url = getImageUrl(0);
            if(TextUtils.isEmpty(url) && this.alarmMessageInfo != null) {
                LogUtils.info("ImageAlarmFragment","return not support switch");
                // The single view shows the current thumbnail or default cover at once while the
                // detail request runs.
                if(imagePager != null){
                    loadSingleImage();
                }
                showProgress(R.layout.play_module_common_progressdialog_layout);
                // This progress can be cancelled by the user, unlike the switch branch below,
                // which makes it non-cancelable.
                setProgressCancelable(true);
                UnifiedApi.getMessageService().requestAlarmDetail(this.alarmMessageInfo.getDeviceId(), alarmMessageInfo.getChildId(), alarmMessageInfo.getId(),
                        alarmMessageInfo.getAlarmMessageType(), new MessageCallback() {
                            @Override
                            public void handleBusiness(Message msg) {
                                // The reply can arrive after the fragment is detached; returning
                                // then also leaves the progress dialog alone.
                                if(!isFragmentActive()){
                                    LogUtils.info("ImageAlarmFragment", "return !isFragmentActive");
                                    return;
                                }
                                dismissProgress();
                                // Only msg.what 1 carries a result; any other reply keeps the
                                // single view.
                                if(msg.what == 1){
                                    UniAlarmMessageInfo alarmMessageInfo = (UniAlarmMessageInfo) msg.obj;
                                    if(alarmMessageInfo == null){
                                        if(imagePager != null){
                                            loadSingleImage();
                                        }
                                        return;
                                    }
                                    List<String> picurlArray = alarmMessageInfo.getPicurlArray();
                                    // A detail without pictures only lends its thumbnail to the
                                    // current message, so getImageUrl(0) can now resolve it for
                                    // singleImageUrl and the single view.
                                    if(picurlArray == null || picurlArray.size() == 0){
                                        ImageAlarmFragment.this.alarmMessageInfo.setThumbUrl(alarmMessageInfo.getThumbUrl());
                                        picUrlList = ImageAlarmFragment.this.alarmMessageInfo == null ? new ArrayList<>() : ImageAlarmFragment.this.alarmMessageInfo.getPicurlArray();
                                        singleImageUrl = getImageUrl(0);
                                        if(imagePager != null){
                                            loadSingleImage();
                                        }
                                        return;
                                    }
                                    // The returned list is stored on the message and copied into
                                    // picUrlList, which is created first if null, because the
                                    // pager adapter reads its pages from picUrlList.
                                    ImageAlarmFragment.this.alarmMessageInfo.setPicurlArray(picurlArray);
                                    if (picUrlList == null) { picUrlList = new ArrayList<>(); }
                                    picUrlList.clear();
                                    picUrlList.addAll(picurlArray);
                                    // singleImageUrl becomes the first page's URL, which saveImage
                                    // falls back to.
                                    singleImageUrl = getImageUrl(0);
                                    if(imagePager != null){
                                        showImagePager();
                                    }
                                } else{
                                    if(imagePager != null){
                                        loadSingleImage();
                                    }
                                }
                            }
                        });
            } else {
                if(imagePager != null){
                    loadSingleImage();
                }
            }
        } else {
            // 支持告警消息切换，使用点击的消息数据
            if (picUrlList != null && picUrlList.size() != 0) {
                // 有图使用picurlarray
                showImagePager();
            } else {
                // With no URL list yet, the thumbnail or default cover is shown while
                // queryMessagePictures fetches the pictures.
                loadSingleImage();
                // A query still pending from an earlier load is cancelled so its late reply cannot
                // overwrite this one.
                if (progressHandler != null) {
                    progressHandler.cancel();
                    progressHandler = null;
                }
                progressHandler = new MessageCallback() {
                    @Override
                    public void handleBusiness(Message msg) {
                        if(!isFragmentActive()){
                            return;
                        }
                        dismissProgress();
                        // Cancelability is restored once the reply arrives, since the request
                        // below turns it off.
                        setProgressCancelable(true);
                        if (msg.what == 1) {
                            List<String> imageUrlList = (List<String>) msg.obj;
                            // An empty or missing list keeps the single view that is already
                            // showing.
                            if (imageUrlList == null || imageUrlList.size() == 0) {
                                return;
                            }
                            // The message, picUrlList and singleImageUrl are all updated before
                            // the pager is shown, so pages and saving use the new list.
                            alarmMessageInfo.setPicurlArray(imageUrlList);
                            if (picUrlList == null) { picUrlList = new ArrayList<>(); }
                            picUrlList.clear();
                            picUrlList.addAll(imageUrlList);
                            singleImageUrl = getImageUrl(0);
                            showImagePager();
                        }
                    }
                };
                LogUtils.info("ImageAlarmFragment", "return support switch");
                showProgress(R.layout.play_module_common_progressdialog_layout);
                // The user cannot cancel this progress; it ends only when the callback runs while
                // the fragment is active.
                setProgressCancelable(false);
                UnifiedApi.getMessageService().queryMessagePictures(this.alarmMessageInfo, progressHandler);
            }
        }
    }

    /**
     * Swaps photoView for the pager and sets the adapter again so pages are rebuilt from the
     * current picUrlList, then goes to page 0. Example: 3 URLs give the label "1/3"; 1 URL gives
     * no label.
     */
    private void showImagePager(){
        photoView.setVisibility(View.GONE);
        imagePager.setVisibility(View.VISIBLE);
        pictureMakingView.setVisibility(View.GONE);
        liveButton.setVisibility(View.GONE);

        if (picUrlList != null && picUrlList.size() > 1) {
            setPageIndexText("1/" +picUrlList.size());
        } else {
            setPageIndexText("");
        }
        imagePager.setAdapter(pagerAdapter);
        imagePager.setCurrentItem(0);
    }

    /**
     * Shows singleImageUrl in photoView through a CoverImageRequest keyed with the current
     * cloudPassword. Its callbacks set decodeFailed before checking that the fragment is active,
     * so the flag is kept even when the view update is skipped; the lock change is posted with
     * UiUtils.runOnUi.
     */
    private void loadSingleImage(){
        if(!TextUtils.isEmpty(singleImageUrl)){
            pictureMakingView.setVisibility(View.GONE);
            liveButton.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(singleImageUrl, new ImageViewAware(photoView, false), getDisplayOptions(),
                    new CoverImageRequest(
                            CoverUrlUtils.buildCoverUrl(cloudPassword), deviceSnCode, new CoverUrlUtils.CoverLoadCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LogUtils.info("", "onSuccess" + response);
                            decodeFailed = false;
                            if(!isFragmentActive()){
                                return;
                            }
                            UiUtils.runOnUi(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    lockedStateView.setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onError(int code) {
                            LogUtils.info("", "onError" + code);
                            decodeFailed = true;
                            if(!isFragmentActive()){
                                return;
                            }
                            UiUtils.runOnUi(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    lockedStateView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }));
        } else {
            // Without any URL, the default cover is shown together with the picture-being-made
            // label and the live button as the alternative.
            pictureMakingView.setVisibility(View.VISIBLE);
            liveButton.setVisibility(View.VISIBLE);
            photoView.setImageResource(R.drawable.play_module_common_defaultcover_big);
        }

        // The single view never shows a page label, whichever branch ran.
        setPageIndexText("");
        photoView.setVisibility(View.VISIBLE);
        imagePager.setVisibility(View.GONE);
    }

    /**
     * Refuses while the current image is undecrypted, and does nothing at all without
     * popupListener, which receives the save result. With a URL list it saves the current pager
     * item's URL; otherwise singleImageUrl.
     */
    private void saveImage(boolean share){
        if(this.decodeFailed){
            showToastRes(R.string.play_module_alarm_image_decode_first);
            return;
        }

        if (popupListener == null) {
            return;
        }

        if (picUrlList != null && picUrlList.size() > 0) {
            int currentItem = imagePager == null ? 0 : imagePager.getCurrentItem();
            if (picUrlList.size() >= currentItem) {
                saveImageToFile(picUrlList.get(currentItem), deviceSnCode, share, popupListener);
            } else {
                saveImageToFile(singleImageUrl, deviceSnCode, share, popupListener);
            }
        } else {
            saveImageToFile(singleImageUrl, deviceSnCode, share, popupListener);
        }
    }

    //显示密码输入框
    private void showPasswordInputDialog(final int position){
        // position becomes the dialog's window id, which onPasswordRequest receives back; the tip
        // is built from getDeviceSerial.
        if (!isFragmentActive()) {return;}
        PlayDialogHelper.showEncryptDialog(getActivity(), this, position, PlayDialogHelper.getEncryptTip(getDeviceSerial()), false, 0);
    }

    /**
     * Attached to an activity and added; every async callback checks this before touching views or
     * the activity.
     */
    private boolean isFragmentActive(){
        if(getActivity() == null){
            return false;
        }
        return this.isAdded();
    }

    @Override
    public boolean isBackPressBlocked() {
        if (PlayDialogHelper.isEncryptInputDialogShowing(getActivity())) {
            PlayDialogHelper.dismissEncryptDialog(getActivity());
            return true;
        }
        getActivity().finish();
        return false;
    }

    /**
     * Also callable by the host with a new bundle: with fromCreate false it reloads at once, which
     * only works after initViews has run. A null bundle finishes the activity.
     */
    public void parseArguments(Bundle arguments, boolean fromCreate){
        if(arguments == null){
            if(getActivity() == null){
                return;
            }
            getActivity().finish();
            return;
        }
        messageSwitchSupported = arguments.getBoolean("IS_MESSAGE_SWITCH_SUPPORT");
        deviceSnCode = arguments.getString("DEVICE_SNCODE");
        cloudPassword = arguments.getString("CLOUD_PASSWORD");
        alarmMessageInfo = (UniAlarmMessageInfo) arguments.getSerializable("MESSAGE_INFO");
        // The list comes from the message; getImageUrl, saveImage and the adapter treat a null
        // list like an empty one.
        picUrlList = alarmMessageInfo == null ? new ArrayList<>() : alarmMessageInfo.getPicurlArray();
        singleImageUrl = arguments.getString("SINGLE_IMAGE_URL");
        if(!fromCreate) {
            loadAlarmImages();
        }
    }

    /**
     * saveImage does nothing until this listener is set, since it is the only receiver of save
     * success and failure.
     */
    public void setPopupListener(CoverPopupWindow.PopupActionListener popupListener) {
        this.popupListener = popupListener;
    }

    public void setPopupDismissListener(CoverPopupWindow.PopupPlayListener popupDismissListener) {
        this.popupDismissListener = popupDismissListener;
    }

    /**
     * Receives the messages chosen in the cover popup that this fragment does not show itself.
     */
    public void setAlarmMessageCallback(CoverPopupWindow.PopupMessageSelectListener<UniAlarmMessageInfo> alarmMessageCallback) {
        this.alarmMessageCallback = alarmMessageCallback;
    }

    /**
     * An empty label hides the view; before onCreateView the missing view is ignored.
     */
    private void setPageIndexText(String pageLabel){
        if(pageIndexView != null){
            if(TextUtils.isEmpty(pageLabel)){
                pageIndexView.setVisibility(View.GONE);
            } else {
                pageIndexView.setVisibility(View.VISIBLE);
                pageIndexView.setText(pageLabel);
            }
        }
    }

    /**
     * Builds path, a yyyyMMddHHmmssSSS stamp, "_", serial, "_", channelId, "_", channelId again, a
     * two-digit year value, MMddHHmmss and ".jpg". The year value is Date.getYear() (years since
     * 1900) minus 114, zero padded: a getYear() of 125 yields 11, written "11". Locale.US keeps
     * the digits ASCII.
     */
    private String buildImageFileName(String path, String devSN, String channelId) {
        Date date = new Date();
        SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        SimpleDateFormat format2 = new SimpleDateFormat("MMddHHmmss", Locale.US);
        int year = date.getYear() - 115 + 1;
        String yearStr = String.format(Locale.US, "%02d", year);
        StringBuilder formatFileName = new StringBuilder();
        formatFileName.append(path).append(format1.format(date)).append("_")
                .append(devSN).append("_").append(channelId).append("_").append(channelId)
                .append(yearStr).append(format2.format(date)).append(".jpg");
        PlaybackFileUtils.scanFile((File) null, formatFileName.toString());
        return formatFileName.toString();
    }

    /**
     * Never downloads: it copies the image loader's disk cache entry for imageUrl to a new file
     * from buildImageFileName, in the video save path when sharing and the image save path
     * otherwise, always with channel id "L". Results are posted to the UI thread.
     */
    private void saveImageToFile(String imageUrl, String devSN, boolean share, final CoverPopupWindow.PopupActionListener listener){
        final String fileName = buildImageFileName(share?
                UnifiedApi.getPlayService().getVideoSavePath():UnifiedApi.getPlayService().getImageSavePath(),
                devSN, "L");

        // A null URL becomes an empty string before the cache lookup.
        if(TextUtils.isEmpty(imageUrl)){
            imageUrl = "";
        }
        File imageFile = null;
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        if(cache != null){
            imageFile = cache.get(imageUrl);
        }
        // A missing cache entry, or an image still undecrypted, reports onSaveFailed without
        // writing anything.
        if(imageFile != null && !decodeFailed){
            // 复制缓存文件到目标路径
            try {
                FileCopyUtils.copyFile(imageFile, new File(fileName));
                // When sharing, success opens the chooser and the listener is not told; otherwise
                // the listener hears onSaveSuccess.
                UiUtils.runOnUi(getActivity(), new Runnable() {
                    @Override
                    public void run(){
                        if (share) {
                            shareImage(fileName);
                        } else if (listener != null) {
                            listener.onSaveSuccess();
                        }
                    }
                });
            } catch (Exception e) {
                // Any failure while copying is reported as onSaveFailed.
                UiUtils.runOnUi(getActivity(), new Runnable() {
                    @Override
                    public void run(){
                        if (listener != null) {
                            listener.onSaveFailed();
                        }
                    }
                });
            }
        } else {
            UiUtils.runOnUi(getActivity(), new Runnable() {
                @Override
                public void run(){
                    if (listener != null) {
                        listener.onSaveFailed();
                    }
                }
            });
        }
    }

    /*
    分享 需要uri 这里对file处理
     */
    private void shareImage(String fileName) {
        if (getActivity() == null || alarmMessageInfo == null || imagePager == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(getActivity(), new File(fileName)));
        intent.setType("image/*");
        getActivity().startActivity(Intent.createChooser(intent, getActivity().getString(R.string.common_share)));
    }

    /**
     * Required by OnPageChangeListener; scrolling itself needs no handling.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (picUrlList != null && picUrlList.size() > 1) {
            setPageIndexText((position + 1) + "/" + picUrlList.size());
        } else {
            setPageIndexText("");
        }

        LogUtils.info("", "onPageSelected");
        decodeFailed = false;
        lockedStateView.setVisibility(View.GONE);

        // findViewFromObject returns the page registered in instantiateItem, or null once
        // destroyItem cleared it; the single photoView is used then.
        PhotoView photoView = (PhotoView) imagePager.findViewFromObject(position);
        if (photoView != null) {
            loadPageImage(position, photoView);
        } else {
            loadPageImage(position, this.photoView);
        }
    }

    /**
     * Loads one page's image with cloudPassword. An empty URL lets ImageLoader show the empty-URI
     * default cover. Decrypt callbacks ignore results for any page but the current item, so a late
     * result from a page swiped away cannot change decodeFailed or the lock icon.
     */
    private void loadPageImage(final int position, final PhotoView photoView){
        String imageUrl = getImageUrl(position);
        if(TextUtils.isEmpty(imageUrl)){
            ImageLoader.getInstance().displayImage(null, new ImageViewAware(photoView, false), getDisplayOptions());
        } else {
            displayImage(imageUrl, new ImageViewAware(photoView, false), getDisplayOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The bitmap is set directly and the view tagged as loaded once the request
                    // delivers it.
                    photoView.setImageBitmap(loadedImage);
                    photoView.setTag("IMAGE_LOADING_COMPLETE");
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    photoView.setImageResource(R.drawable.play_module_common_defaultcover_big);
                }
            }, new CoverImageRequest(CoverUrlUtils.buildCoverUrl(cloudPassword), deviceSnCode,
                    new CoverUrlUtils.CoverLoadCallback() {
                        @Override
                        public void onSuccess(String response) {
                            if(position != imagePager.getCurrentItem()) {
                                return;
                            }
                            LogUtils.info("", "onSuccess" + response);
                            decodeFailed = false;
                            if(!isFragmentActive()){
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lockedStateView.setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onError(int code) {
                            // Same current-page check as onSuccess, so only the visible page can
                            // lock the view.
                            if(position != imagePager.getCurrentItem()) {
                                return;
                            }
                            LogUtils.info("", "onError" + code);
                            decodeFailed = true;
                            if(!isFragmentActive()){
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lockedStateView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }));
        }
    }

    /**
     * Required by OnPageChangeListener; scroll state changes need no handling.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //当前消息设置为已读
    private void markMessageRead(){
        // Marks only the current message as read, sending its id in a one-element list with the
        // ordinal of the Channel child type.
        if(this.alarmMessageInfo == null){
            return;
        }
        List<Long> readList = new ArrayList<>();
        readList.add(alarmMessageInfo.getId());
        UnifiedApi.getMessageService().markRead(UniChannelLatestMessageInfo.ChildType.Channel.ordinal(), readList);
    }

    @Override
    public void onDestroyView() {
        markMessageRead();
        PlayDialogHelper.dismissEncryptDialog(getActivity());
        decodeFailed = false;
        if(popupDismissListener != null){
            popupDismissListener.onDismiss(true);
        }
        if(this.progressHandler != null){
            progressHandler.cancel();
            progressHandler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDialogDismiss() {
        // The dialog reports its own dismissal; this just makes sure it is closed through the
        // helper.
        PlayDialogHelper.dismissEncryptDialog(getActivity());
    }

    @Override
    public void onPasswordRequest(final int position, final String password) {
        final String imageUrl = getImageUrl(position);
        final String deviceSnCode = getDeviceSerial();

        // As in onPageSelected, a destroyed or never-created page falls back to the single
        // photoView.
        PhotoView photoView = (PhotoView) imagePager.findViewFromObject(position);
        if (photoView != null) {
            loadImageWithCallback(imageUrl, password, deviceSnCode, photoView, position);
        } else {
            loadImageWithCallback(imageUrl, password, deviceSnCode, this.photoView, position);
        }
    }

    /**
     * Same as loadPageImage but with the typed key. On success the key becomes cloudPassword for
     * later loads, the lock is hidden and the dialog closed. On error the dialog is shown again,
     * with its boolean argument true instead of the false used on first opening, only if it is
     * still visible for the same position.
     */
    private void loadImageWithCallback(String imageUrl,final String password,final String deviceSnCode, final PhotoView photoView, final int position) {
        displayImage(imageUrl, new ImageViewAware(photoView, false), getDisplayOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                photoView.setImageBitmap(loadedImage);
                photoView.setTag("IMAGE_LOADING_COMPLETE");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                photoView.setImageResource(R.drawable.play_module_common_defaultcover_big);
            }
        }, new CoverImageRequest(CoverUrlUtils.buildCoverUrl(password), deviceSnCode,
                        new CoverUrlUtils.CoverLoadCallback() {
                            @Override
                            public void onSuccess(String response) {
                                // Unlike the other loaders, this one tolerates a null pager and
                                // then accepts the result for any position.
                                if(imagePager != null && position != imagePager.getCurrentItem()) {
                                    return;
                                }
                                // A key that differs from the serial is stored as the device's
                                // cloud key.
                                if(!password.equals(deviceSnCode)){
                                    UnifiedApi.getDeviceProvider().savePassword(deviceSnCode, password, true);
                                }
                                // Kept before the active check so later loads use the working key
                                // even if the view update is skipped.
                                cloudPassword = password;
                                decodeFailed = false;
                                if(!isFragmentActive()){
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lockedStateView.setVisibility(View.GONE);
                                        PlayDialogHelper.dismissEncryptDialog(getActivity());
                                    }
                                });
                            }

                            @Override
                            public void onError(int code) {
                                if(imagePager != null && position != imagePager.getCurrentItem()) {
                                    return;
                                }
                                decodeFailed = true;
                                if(!isFragmentActive()){
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VideoEncryptInputDialog videoEncryptInputDialog = PlayDialogHelper.getEncryptInputDialog(getActivity());
                                        // The dialog is re-shown only when it is still open for
                                        // this position; a dialog closed meanwhile or opened for
                                        // another page is left alone.
                                        if (videoEncryptInputDialog != null && videoEncryptInputDialog.isVisible()
                                                && videoEncryptInputDialog.getWinId() == position) {
                                            PlayDialogHelper.showEncryptDialog(getActivity(), ImageAlarmFragment.this,
                                                    position, PlayDialogHelper.getEncryptTip(getDeviceSerial()), true, 0);
                                            lockedStateView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        })
        );
    }

    /**
     * 获取设备序列号
     */
    private String getDeviceSerial(){
        // The serial argument, or the message's device id when that is empty, or null when neither
        // exists.
        return TextUtils.isEmpty(deviceSnCode) ? this.alarmMessageInfo != null ? this.alarmMessageInfo.getDeviceId() : null : deviceSnCode;
    }

    /**
     * 获取图片url，没有则取消息对应的封面图url或默认空字符串
     * @param position 图片index
     * @return 图片url
     */
    private String getImageUrl(int position){
        // With a list, takes the entry at position (callers must keep it within the list); without
        // one, the message thumbnail. An empty result falls back to singleImageUrl, then "".
        // Example: empty list, null thumbnail, singleImageUrl "u" gives "u".
        String imageUrl = (picUrlList == null || picUrlList.size() == 0) ?
                alarmMessageInfo == null ? null : alarmMessageInfo.getThumbUrl() :
                picUrlList.get(position);
        if(TextUtils.isEmpty(imageUrl)){
            imageUrl = singleImageUrl == null ? "" : singleImageUrl;
        }
        return imageUrl;
    }

    /**
     * Pages read picUrlList each time they are asked, so showImagePager sets the adapter again
     * after the list changes.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list means zero pages, so the pager stays empty instead of failing.
            if (getImageList() == null) {
                return 0;
            }
            return getImageList().size();
        }

        private List<String> getImageList() {
            return picUrlList;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // JazzyViewPager may wrap a page in an OutlineContainer; the page object is then its
            // first child, not the container itself.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == o;
            } else {
                return view == o;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtils.info("", "destroyItem");
            container.removeView((View) object);
            // Clearing the pager's position map makes findViewFromObject return null for destroyed
            // pages, which triggers the single-view fallback elsewhere.
            imagePager.setObjectForPosition(null, position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LogUtils.info("", "instantiateItem");
            // Each page gets its own PhotoView built on the application context.
            final PhotoView photoView = new PhotoView(imagePager.getContext().getApplicationContext());
            String imageUrl = getImageUrl(position);
            if(TextUtils.isEmpty(imageUrl)){
                ImageLoader.getInstance().displayImage(null, new ImageViewAware(photoView, false),
                        getDisplayOptions());
            } else {
                displayImage(imageUrl, new ImageViewAware(photoView, false),
                        getDisplayOptions(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                photoView.setImageBitmap(loadedImage);
                                photoView.setTag("IMAGE_LOADING_COMPLETE");
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                photoView.setImageResource(R.drawable.play_module_common_defaultcover_big);
                            }
                        }, new CoverImageRequest(CoverUrlUtils.buildCoverUrl(cloudPassword),
                                deviceSnCode, new CoverUrlUtils.CoverLoadCallback() {
                            @Override
                            public void onSuccess(String response) {
                                // Results for pages other than the current one, for example a
                                // neighbour preloaded by the pager, leave decodeFailed and the
                                // lock icon untouched.
                                if(position != imagePager.getCurrentItem()) {
                                    return;
                                }
                                LogUtils.info("", "onSuccess" + response);
                                decodeFailed = false;
                                if (!isFragmentActive()){
                                    return;
                                }
                                UiUtils.runOnUi(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        lockedStateView.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onError(int code) {
                                if(position != imagePager.getCurrentItem()) {
                                    return;
                                }
                                LogUtils.info("", "onError" + code);
                                decodeFailed = true;
                                if (!isFragmentActive()){
                                    return;
                                }
                                UiUtils.runOnUi(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        lockedStateView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }));
            }
            // Registering the page with the pager lets onPageSelected and onPasswordRequest find
            // it again by position.
            container.addView(photoView, 0);
            imagePager.setObjectForPosition(photoView, position);
            return photoView;
        }
    }

    /** Shows url's picture in view through request, which decrypts it with its key; listener hears the loading too. */
    private void displayImage(String url, ImageViewAware view, DisplayImageOptions options, SimpleImageLoadingListener listener, CoverImageRequest request) {
        request.load(url, view.getWrappedView(), listener);
    }
}
