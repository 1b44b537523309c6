/*
 * Shows the cameras linked to one alarm message and lets the user silence the alarm's siren.
 * Startup runs as a fixed chain. The alarm read from the intent gives a device id, and the device
 * comes from the cache or from a refresh request. The device callback then asks for the linkage
 * messages, and their device ids are refreshed before the list is shown. Each step is a
 * MessageCallback whose handleBusiness drops the result once the activity is destroyed and closes
 * the progress dialog that the request opened. Tapping a row plays the alarm recordings, while the
 * row action opens the live channel instead.
 */
package com.mm.android.messagemodule.ui.mvp.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;
import com.kingja.loadsir.core.Convertor;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.ui.adapter.LinkageMessageAdapter;
import com.mm.android.messagemodule.utils.MessageTextFormatter;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniLinkageMessageInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.loadsir.LinkageVideoEmptyCallback;
import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.ScrollListView;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

public class NBIoTLinkageMessageActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LinkageMessageAdapter.ItemActionListener, CommonTitle.TitleClickListener {

    /**
     * Alarm taken from the "MESSAGE_INFO" intent extra. It may be null, in which case the title
     * and time stay blank and loadDevice does nothing.
     */
    protected UniAlarmMessageInfo alarmInfo;
    protected LinearLayout tipLayout;
    protected TextView ignoreView;
    protected ScrollListView cameraList;
    protected LinkageMessageAdapter adapter;

    protected LinearLayout contentLayout;
    protected LoadService loadService;

    /**
     * Device that raised the alarm, set only by the device callback. It is null until that
     * callback runs or when loading failed, and in that state the ignore button stays hidden.
     */
    protected DHDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run first, because the title, the time and the device lookup all read alarmInfo.
        readIntent();

        // Each getter creates its callback once and caches it, so every later request reuses the
        // same handler instance.
        getLinkageListCallback();
        getTurnOffCallback();
        getDeviceCallback();

        setContentView(R.layout.message_module_activity_msg_alarm_peripheral);
        initViews();
        // Starts the chain; the device callback later requests the linkage list.
        loadDevice();
    }

    /**
     * Reads only the local device cache and returns null when the device is not cached.
     */
    private DHDevice findDevice(String deviceId) {
        return UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
    }
    public String getTitleText() {
        return MessageTextFormatter.formatAlarmTitle(UnifiedApi.getAppProvider().getAppContext(), alarmInfo);
    }

    public String getTimeText(){
        if (alarmInfo == null) {
            return "";
        }
        return DateUtils.format(alarmInfo.getTime(), "yy/MM/dd HH:mm:ss");
    }
    /**
     * Falls back to the default square cover. Because device is null until the device callback
     * runs, the icon starts as the default and is applied again once the device is known.
     */
    public int getIconRes() {
        int icon_res = R.drawable.message_module_common_defaultcover_square_small;
        if (DeviceStateChecker.isWd1Device(device)) {
            icon_res = R.drawable.message_module_home_icon_wd1;
        }
        return icon_res;
    }
    public void ignoreMessage() {
        //关闭警号
        if (device == null) {
            return;
        }
        showProgress(R.layout.message_module_common_progressdialog_layout);
        // The result goes to turnOffCallback, which reports only failures.
        UnifiedApi.getAlarmProvider().muteAlarmSound(device.getDeviceId(), device.getDeviceModel(), device.getImei(), getTurnOffCallback());
    }

    /**
     * Collects one device id per linkage entry, keeping duplicates, and refreshes those devices.
     * The list itself is shown later from the refresh callback.
     */
    private void requestTurnOff(List<UniLinkageMessageInfo> infos) {
            List<String> asList = new ArrayList<String>();
            for (UniLinkageMessageInfo info : infos) {
                asList.add(info.getDeviceId());
            }
            showProgress(R.layout.message_module_common_progressdialog_layout);
            // The refresh callback shows infos whatever the load outcome, so a failed refresh
            // still displays the list.
            UnifiedApi.getMessageService().loadDevices(asList, createRefreshCallback(infos));
    }
    
    protected void requestAlarmAction(){
        if (alarmInfo == null) {
            return;
        }
        showProgress(R.layout.message_module_common_progressdialog_layout);
        // Fetches the linkage messages for the alarm's device and alarm id. linkageListCallback
        // closes the progress dialog opened here.
        UnifiedApi.getMessageService().getLinkageMessages(alarmInfo.getDeviceId(), "-1", alarmInfo.getId(), getLinkageListCallback());
    }
    
    protected void requestDevice(String deviceId){
        showProgress(R.layout.message_module_common_progressdialog_layout);
        // Used only when the device is not cached; the reply reaches the same device callback as
        // the cache path.
        UnifiedApi.getDeviceProvider().refreshDevice(deviceId, getDeviceCallback());
    }

    protected MessageCallback deviceCallback;
    protected MessageCallback linkageListCallback;
    protected MessageCallback turnOffCallback;
    protected MessageCallback refreshCallback;
    /**
     * A what of 1 means success, with the DHDevice in obj; any other value clears device. On both
     * branches the linkage list is requested next, so the list still loads when the device is
     * unknown.
     */
    protected MessageCallback getDeviceCallback(){
        if(deviceCallback !=null){
            return deviceCallback;
        }
        deviceCallback = new MessageCallback(){
            @Override
            public void handleBusiness(Message msg){
                if(wasDestroyed()){
                    return;
                }
                dismissProgress();
                if(msg.what==1){
                    device = (DHDevice) msg.obj;
                }else{
                    device = null;
                }
                if (device !=null) {
                    setIgnoreVisible(true);
                } else {
                    setIgnoreVisible(false);
                }
                ((ImageView) findViewById(R.id.icon_view)).setBackgroundResource(getIconRes());
                // Runs on both branches and continues the startup chain.
                requestAlarmAction();
            }
        };
        return deviceCallback;
    }

    /**
     * On success obj holds the linkage list, which is passed on for a device refresh. On failure
     * the content area switches to the empty view and arg1 selects the error tip.
     */
    protected MessageCallback getLinkageListCallback(){
        if(linkageListCallback !=null){
            return linkageListCallback;
        }
        linkageListCallback = new MessageCallback(){
            @Override
            public void handleBusiness(Message msg){
                if(wasDestroyed()){
                    return;
                }
                dismissProgress();
                if(msg.what==1){
                    List<UniLinkageMessageInfo> infos = (List<UniLinkageMessageInfo>) msg.obj;
                    requestTurnOff(infos);
                }else{
                    showEmptyState();
                    showToastRes(ErrorCodeUtils.getErrorTipRes(msg.arg1));
                }
            }
        };
        return linkageListCallback;
    }

    /**
     * Only one refresh may be pending. The previous callback is cancelled and its queued messages
     * removed, so an older response cannot overwrite a newer list, for example after onNewIntent
     * starts a second load.
     */
    private MessageCallback createRefreshCallback(final List<UniLinkageMessageInfo> infos) {
        if (refreshCallback != null) {
            refreshCallback.cancel();
            refreshCallback.removeCallbacksAndMessages(null);
            refreshCallback = null;
        }
        refreshCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (wasDestroyed()) return;
                dismissProgress();
                showLinkageList(infos);
            }
        };
        return refreshCallback;
    }

    /**
     * Stays silent on success. On failure, error codes 11 and 12 get their own tip from
     * ErrorCodeUtils, and every other code shows the generic failure string.
     */
    protected MessageCallback getTurnOffCallback(){
        if(turnOffCallback !=null){
            return turnOffCallback;
        }
        turnOffCallback = new MessageCallback(){
            @Override
            public void handleBusiness(Message msg){
                if(wasDestroyed()){
                    return;
                }
                dismissProgress();
                if(msg.what!=1){
                    if(msg.arg1 == 12 || msg.arg1 == 11) {
                        showToastRes(ErrorCodeUtils.getErrorTipRes(msg.arg1));
                    }else{
                        showToastRes(R.string.message_linkage_turinoffalarmaudiofailed);
                    }
                }
            }
        };
        return turnOffCallback;
    }
    
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        this.setIntent(intent);
        readIntent();
        // Views and the LoadService are set up again for the new alarm. device is cleared and the
        // ignore button hidden until the device callback loads the new device.
        device = null;
        setIgnoreVisible(false);
        initViews();
        loadDevice();
    }

    /**
     * Registers contentLayout with LoadSir. showWithConvertor then passes a list through the
     * convertor below to choose the page state.
     */
    private void initLoadService(){
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        loadService = new LoadSir.Builder().addCallback(new LinkageVideoEmptyCallback())
        .setDefaultCallback(SuccessCallback.class)
        .build()
        .register(contentLayout, new Callback.OnReloadListener() {
            @Override
            public void onReload(View v) {
            }
        }, new Convertor<List<UniLinkageMessageInfo>>() {
            @Override
            public Class<? extends Callback> map(List<UniLinkageMessageInfo> alarmMessageInfos) {
                // A null or empty list maps to the empty callback; showEmptyState relies on this
                // by passing null.
                if (alarmMessageInfos == null || alarmMessageInfos.isEmpty()) {
                    //showEmptyCallback
                    return LinkageVideoEmptyCallback.class;
                }
                //显示成功界面
                return SuccessCallback.class;
            }
        });
    }
 
    protected void readIntent(){
        // A missing extra leaves alarmInfo null, which every reader checks.
        alarmInfo = (UniAlarmMessageInfo) this.getIntent().getSerializableExtra("MESSAGE_INFO");
    }
    
    /**
     * Order matters: initLoadService must have run before showLinkageList or showEmptyState,
     * because both call loadService.
     */
    protected void initViews(){
        initTitle();
        initTipViews();
        initLoadService();
        initCameraList();
    }
    protected void initTitle(){
        CommonTitle title = (CommonTitle) findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back,0,R.string.message_alarm_linkage_camera);
        title.setOnTitleClickListener(this);
        title.setTitleTextCenter(alarmInfo==null?"":alarmInfo.getName());
    }

    protected void initTipViews(){
        tipLayout = (LinearLayout) findViewById(R.id.message_tip_normal);
        TextView title_tv = (TextView) findViewById(R.id.message_title_tv);
        TextView time_tv = (TextView) findViewById(R.id.message_time_tv);
        ImageView icon_iv = (ImageView) findViewById(R.id.icon_view);
        ignoreView = (TextView) findViewById(R.id.ignore_tv);
        title_tv.setText(getTitleText());
        time_tv.setText(getTimeText());
        ignoreView.setOnClickListener(this);

        icon_iv.setBackgroundResource(getIconRes());
    }

    protected void initCameraList(){
        cameraList = (ScrollListView) findViewById(R.id.linkage_camera_list);
        cameraList.setOnItemClickListener(this);
        
        ((ScrollView)findViewById(R.id.linkage_scrollview)).smoothScrollTo(0,0);
    }

    protected void closePage(){
        finish();
    }
    @Override
    public void onTitleClick(int id){
        if(id==CommonTitle.ID_LEFT){
            closePage();
        }
    }

    /**
     * A cached device is posted straight to the device callback as a what=1 message. It takes the
     * same path as a successful refresh, but without a progress dialog. A device missing from the
     * cache triggers a network refresh instead.
     */
    public void loadDevice(){
        if (alarmInfo == null) return;
        DHDevice cacheDevice = findDevice(alarmInfo.getDeviceId());
        if (cacheDevice != null) {
            getDeviceCallback().obtainMessage(1,cacheDevice).sendToTarget();
        } else {
            requestDevice(alarmInfo.getDeviceId());
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view){
        int viewId = view.getId();
        if(viewId == R.id.ignore_tv){
            ignoreMessage();
        }
        
        // Tracking runs for every click, whether or not it was handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        //事件透传
        List<UniLinkageMessageInfo> datas = adapter.getDataList();
        // Row positions are used directly as list indexes; no offset is applied here.
        onCameraClick(datas, position);
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    /**
     * Builds one alarm message per linkage entry in the same order, so positions line up with the
     * adapter list. The name prefers the cached device name and falls back to the entry's own
     * name. For example, a device cached as "Hall" gives "Hall", while an uncached device or blank
     * name gives info.getName().
     */
    public ArrayList<UniAlarmMessageInfo> toAlarmMessages(List<UniLinkageMessageInfo> datas) {
        ArrayList<UniAlarmMessageInfo> messages = new ArrayList<UniAlarmMessageInfo>();
        for (UniLinkageMessageInfo info : datas) {
            UniAlarmMessageInfo message = new UniAlarmMessageInfo();
            message.setDeviceId(info.getDeviceId());
            message.setChildId(info.getChannelId());
            message.setTime(info.getTime());
            message.setId(info.getId());
            DHDevice d = findDevice(info.getDeviceId());
            String linkageName = "";
            if (d != null) {
                linkageName = d.getName();
            }
            if (TextUtils.isEmpty(linkageName)) {
                linkageName = info.getName();
            }
            message.setName(linkageName);
            message.setToken(info.getToken());
            message.setPicurlArray(info.getPicurlArray());

            messages.add(message);
        }
        return messages;
    }
    public void onCameraClick(List<UniLinkageMessageInfo> datas, int position) {
        //在此处拼装生成带有联动所需参数的数据列表，然后进行录像联动播放
        ArrayList<UniAlarmMessageInfo> msgList = toAlarmMessages(datas);
        UniAlarmMessageInfo alarmMessage = msgList.get(position);
        DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(alarmMessage.getDeviceId(),alarmMessage.getChildId());
        // A channel missing from the cache is treated as a deleted device.
        if (channel != null) {
            openMediaPlayer(msgList, fillDeviceName(alarmMessage));
        } else {
            showToastRes(R.string.mobile_common_bec_device_has_deleted);
        }
    }
    /**
     * Rewrites the message's name in place. For a single-channel device it becomes the cached
     * device name, or empty if the device is not cached. For a multi-channel device, app type 1
     * joins the device name and the message's current name with a hyphen, and other app types keep
     * the current name.
     */
    private UniAlarmMessageInfo fillDeviceName(UniAlarmMessageInfo info) {
        String deviceId = info.getDeviceId();
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
        String deviceName = "";
        if (device != null) {
            deviceName = device.getName();
        }
        if (DeviceStateChecker.isMultiChannelDevice(device)) {
            if (UnifiedApi.getAppProvider().getAppType() == 1) {
                deviceName = device.getName() + "-" + info.getName();
            } else {
                deviceName = info.getName();
            }
        }
        info.setName(deviceName);
        return info;
    }


    /**
     * Routes to the player in message-playback mode, with the full list and the chosen message,
     * and with message switching enabled.
     */
    protected void openMediaPlayer(ArrayList<UniAlarmMessageInfo> datas, UniAlarmMessageInfo selectedMessage) {
        ARouter.getInstance().build("/playModule/activity/MediaPlayActivity")
                .withSerializable("MESSAGE_INFO",selectedMessage)
                .withSerializable("ALARM_MESSAGE_LIST",datas)
                .withBoolean("IS_MESSAGE_PLAY_BACK",true)
                .withBoolean("is_message_switch_support",true)
                .navigation();
    }

    /**
     * Live-view path: it needs the channel in the cache to get its uuid and otherwise shows the
     * deleted-device tip.
     */
    public void openLinkageChannel(UniLinkageMessageInfo item){
        DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(item.getDeviceId(), item.getChannelId());
        if (channel != null) {
            openPlayerByUuid(channel.getUuid());
        } else {
            showToastRes(R.string.mobile_common_bec_device_has_deleted);
        }
    }
    @Override
    public void onItemAction(int position){
        UniLinkageMessageInfo item = adapter.getItem(position);
        openLinkageChannel(item);
    }

    /**
     * Opens the player on a channel uuid with IS_VIDEO_ONLINE set, unlike openMediaPlayer, which
     * plays recorded alarm messages.
     */
    protected void openPlayerByUuid(String uuid){
        Bundle b = new Bundle();
        b.putString("CHANNEL_UUID",uuid);
        b.putBoolean("IS_VIDEO_ONLINE",true);
        ARouter.getInstance().build("/playModule/activity/MediaPlayActivity").with(b).navigation();
    }
    
    /**
     * The null check covers calls made before initTipViews has bound the view.
     */
    public void setIgnoreVisible(boolean visible){
        if (ignoreView != null) {
            ignoreView.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }
    
    /**
     * The LoadSir state is switched first, then a new adapter is built on every call. An empty
     * list therefore shows the empty view while the empty adapter stays behind it.
     */
    public void showLinkageList(List<UniLinkageMessageInfo> datas){
        loadService.showWithConvertor(datas);
        adapter = new LinkageMessageAdapter(R.layout.message_module_listitem_alarm_peripheral_msg, datas, this, this);
        cameraList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void showEmptyState(){
        loadService.showWithConvertor(null);
    }

    @Override
    protected void onResume() {
        // adapter stays null until the first list arrives, so nothing is redrawn before that.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }
}
