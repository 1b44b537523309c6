/*
 * Hosts a bridged web page for cloud services and turns the page's requests into native actions:
 * event-bus posts, an SMS or browser intent, logout, or uploading an offline device log. The
 * device id and channel index come from the fragment arguments and are shared by the cloud-login
 * handler and the log flow. The log flow runs in order: a noticeNative "collectionOfflineLog"
 * request, then a storage permission check, then loadDeviceLabelInfo on a background executor,
 * then deviceLogHandler, which encrypts codes and opens UploadDeviceLogActivity. onDestroy sets
 * the destroyed flag and drops the handler so that late results are ignored.
 */
package com.mm.android.easy4ip.me.settings.mycloud;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mm.android.easy4ip.R;
import com.mm.android.easy4ip.feedback.CommonWebViewFragment;
import com.mm.android.easy4ip.me.settings.model.ChannelBean;
import com.mm.android.easy4ip.me.settings.model.UserShareBean;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TaskExecutor;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.mobilecommon.entity.ChannelRequest;
import com.mm.android.mobilecommon.entity.ClientLogFileInfo;
import com.mm.android.mobilecommon.entity.DeviceLabelInfo;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.webview.JumpBrowserBean;
import com.mm.android.mobilecommon.eventbus.event.CloudStrategyStateChangeEvent;
import com.mm.android.mobilecommon.eventbus.event.DeviceShareStateChangeEvent;
import com.mm.android.mobilecommon.eventbus.event.HumanStrategyStateChangeEvent;
import com.mm.android.mobilecommon.eventbus.event.common.RenameSuccessEvent;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.jsbridge.BridgeHandler;
import com.mm.android.mobilecommon.jsbridge.BridgeWebView;
import com.mm.android.mobilecommon.jsbridge.ResponseCallback;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.utils.EventNotifier;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCloudWebViewFragment extends CommonWebViewFragment {
    /**
     * Set only when both DEVICE_SNCODE and CHANNEL_INDEX are in the arguments; otherwise it stays
     * null and collectionOfflineLog does nothing.
     */
    private String deviceId;
    private String channelIndex;
    /**
     * Set in onDestroy and checked first by deviceLogHandler, so a fetch that finishes after
     * teardown opens no screen.
     */
    private boolean destroyed;
    private Gson gson;
    /**
     * Receives loadDeviceLabelInfo results: what 1 carries a DeviceLabelInfo and what 2 signals a
     * BusinessException. Both cases dismiss the progress dialog and open the upload screen; on
     * failure the sc code is simply left empty.
     */
    private MessageCallback deviceLogHandler = new MessageCallback() {
        @Override
        public void handleBusiness(Message msg) {
            if (destroyed) {
                return;
            }
            dismissProgress();
            String scCode = "";
            if (msg.what == 1) {
                DeviceLabelInfo deviceLabelInfo = (DeviceLabelInfo) msg.obj;
                if (deviceLabelInfo != null) {
                    // The label code is encrypted together with its device id, and an empty or
                    // null result becomes "" so the bundle holds a string in every case.
                    scCode = CryptoUtils.encrypt(deviceLabelInfo.getCode(), deviceLabelInfo.getDeviceId());
                    if (TextUtils.isEmpty(scCode)) {
                        scCode = "";
                    }
                }
            }
            // The device is read from the cache by the argument id. Its password is encrypted the
            // same way as the code, and an empty password is sent as "".
            DHDevice dhDevice = UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
            String devicePwd = dhDevice.getDevicePassword();
            if (!TextUtils.isEmpty(devicePwd)) {
                devicePwd = CryptoUtils.encrypt(dhDevice.getDevicePassword(), dhDevice.getDeviceId());
            } else {
                devicePwd = "";
            }
            Bundle bundle = new Bundle();
            bundle.putString("device_id", deviceId);
            bundle.putString("sc_code_param", scCode);
            bundle.putString("device_pwd_param", devicePwd);
            // Marks the upload screen's run as an offline-device-log collection, alongside the id
            // and the two encrypted values.
            bundle.putSerializable("COLLECT_DEVICE_LOG_FUNCTION_ID", ClientLogFileInfo.FunctionId.OfflineDeviceLog);
            ARouter.getInstance().build("/DeviceLogModule/activity/UploadDeviceLogActivity").with(bundle).navigation();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        loadArguments();
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // Both keys are required; if either is missing, both fields keep their previous values.
        if (bundle.containsKey("DEVICE_SNCODE") && bundle.containsKey("CHANNEL_INDEX")) {
            deviceId = bundle.getString("DEVICE_SNCODE");
            channelIndex = bundle.getString("CHANNEL_INDEX");
        }
    }

    @Override
    protected void onWebViewCreated(BridgeWebView webView) {
        super.onWebViewCreated(webView);
        // The page sends JSON such as {"action":"paySuccess","param":"{...}"}. The reply "app
        // receive:paySuccess" is sent before dispatch, so unknown actions are acknowledged but
        // otherwise ignored.
        webView.register("noticeNative", new BridgeHandler() {
            @Override
            public void handle(String data, ResponseCallback responseCallback) {
                LogUtils.debug("MyCloudWebViewFragment", "noticeNative:" + data);
                String[] params = parseActionAndParam(data);
                // A null result means the data was not valid JSON; in that case no reply is sent.
                if (params == null || params.length < 2) {
                    return;
                }
                String action = params[0];
                String param = params[1];
                responseCallback.respond("app receive:" + action);

                if ("cloudStrategyStateChange".equals(action)) {
                    onCloudStrategyStateChange(param);
                } else if ("humanStrategyStateChange".equals(action)) {
                    onHumanStrategyStateChange(param);
                } else if ("payHumanStrategySuccess".equals(action)) {
                    onPayHumanStrategySuccess(param);
                } else if ("paySuccess".equals(action)) {
                    onPaySuccess(param);
                } else if ("logout".equals(action)) {
                    handleLogout();
                } else if ("deviceShareStateChange".equals(action)) {
                    onDeviceShareStateChange(param);
                } else if ("shareDeviceSendSMS".equals(action)) {
                    sendShareSms(param);
                } else if ("jumpBrowserWithURL".equals(action)) {
                    jumpBrowserWithUrl(param);
                } else if ("collectionOfflineLog".equals(action)) {
                    if (TextUtils.isEmpty(deviceId)) {
                        return;
                    }
                    PermissionHelper permissionRequester = new PermissionHelper(getActivity());
                    // Without the storage permission, loading starts only from onGranted. If the
                    // permission is refused, nothing further happens here.
                    if (!permissionRequester.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        permissionRequester.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                loadDeviceLabelInfo();
                            }
                        });
                    }else {
                        loadDeviceLabelInfo();
                    }
                }
            }
        });
        webView.register("getCloudLoginInfo", new BridgeHandler() {
            @Override
            public void handle(String data, ResponseCallback responseCallback) {
                // Built from this fragment's device id and channel index, either of which may be
                // null when the arguments lacked them.
                String cloudLoginInfo = CloudInfoHelper.getCloudLoginInfo(deviceId, channelIndex);
                LogUtils.debug("MyCloudWebViewFragment", "getCloudLoginInfo");
                responseCallback.respond(cloudLoginInfo);
            }
        });
        webView.register("shareDeviceSupportPhone", new BridgeHandler() {
            @Override
            public void handle(String data, ResponseCallback responseCallback) {
                // "0" is used when the fragment is detached or no value is stored. The stored key
                // is the user id followed by "support_phone", and the result is then mapped
                // through CloudInfoHelper.
                String share = "0";
                if (getActivity() != null) {
                    share = PreferenceHelper.getInstance(getActivity()).getString(UnifiedApi.getAccountProvider().getUserId() + "support_phone", "0");
                }
                share = CloudInfoHelper.getSupportPhoneInfo(share);
                LogUtils.debug("MyCloudWebViewFragment", "shareDeviceSupportPhone:" + share);
                responseCallback.respond(share);
            }
        });
        webView.register("getOauthInfo", new BridgeHandler() {
            @Override
            public void handle(String data, ResponseCallback responseCallback) {
                String oauthInfo = CloudInfoHelper.getOauthInfo();
                LogUtils.debug("MyCloudWebViewFragment", "getOauthInfo");
                responseCallback.respond(oauthInfo);
            }
        });
        webView.register("getOauthInfoWithEntryUrl", new BridgeHandler() {
            @Override
            public void handle(String data, ResponseCallback responseCallback) {
                String oauthInfo = CloudInfoHelper.getOauthInfoWithEntryUrl();
                LogUtils.debug("MyCloudWebViewFragment", "getOauthInfoWithEntryUrl");
                responseCallback.respond(oauthInfo);
            }
        });
    }

    @Override
    protected void onWebViewDestroy(BridgeWebView webView) {
        super.onWebViewDestroy(webView);
        webView.unregister("noticeNative");
        webView.unregister("getCloudLoginInfo");
    }

    /**
     * optString yields "" for a missing key, so {"action":"logout"} gives ["logout",""]. A
     * non-null result always has two entries; invalid JSON returns null.
     */
    private String[] parseActionAndParam(String data) {
        try {
            JSONObject object = new JSONObject(data);
            String action = object.optString("action");
            String param = object.optString("param");
            return new String[]{action,param};
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The page's channel is repackaged under the same keys loadArguments reads and posted as a
     * RenameSuccessEvent tagged "pay_success".
     */
    private void onPaySuccess(String param){
        ChannelBean channelBean = gson.fromJson(param, new TypeToken<ChannelBean>(){}.getType());
        Bundle bundle = new Bundle();
        bundle.putString("DEVICE_SNCODE", channelBean.getDeviceID());
        bundle.putString("CHANNEL_INDEX", channelBean.getChannelID());
        RenameSuccessEvent event = new RenameSuccessEvent("pay_success", bundle);
        EventBus.getDefault().post(event);
    }

    /**
     * Same repackaging as onPaySuccess, with the tag "pay_human_strategy_success".
     */
    private void onPayHumanStrategySuccess(String param){
        ChannelBean channelBean = gson.fromJson(param, new TypeToken<ChannelBean>(){}.getType());
        Bundle bundle = new Bundle();
        bundle.putString("DEVICE_SNCODE", channelBean.getDeviceID());
        bundle.putString("CHANNEL_INDEX", channelBean.getChannelID());
        RenameSuccessEvent event = new RenameSuccessEvent("pay_human_strategy_success", bundle);
        EventBus.getDefault().post(event);
    }

    /**
     * A parse failure is caught and only printed, so no event is posted.
     */
    private void onCloudStrategyStateChange(String param) {
        try {
            ChannelRequest channelRequest = gson.fromJson(param, ChannelRequest.class);
            EventBus.getDefault().post(new CloudStrategyStateChangeEvent(channelRequest));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onHumanStrategyStateChange(String param) {
        try {
            ChannelRequest channelRespone = gson.fromJson(param, ChannelRequest.class);
            EventBus.getDefault().post(new HumanStrategyStateChangeEvent(channelRespone));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cookies are cleared before the host activity finishes, and then notifier code 2027 is
     * posted.
     */
    private void handleLogout(){
        clearCookies();
        getActivity().finish();
        EventNotifier.post(2027);
    }

    /**
     * The payload is parsed as the nested ChannelRequest.ChannelBean, not as a whole
     * ChannelRequest.
     */
    private void onDeviceShareStateChange(String param) {
        try {
            Gson gson = new Gson();
            ChannelRequest.ChannelBean channelBean = gson.fromJson(param, ChannelRequest.ChannelBean.class);
            EventBus.getDefault().post(new DeviceShareStateChangeEvent(channelBean));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The phone from the payload forms an smsto: URI, and the body is the app download URL string
     * resource.
     */
    private void sendShareSms(String param){
        Gson gson = new Gson();
        UserShareBean userShareBean = gson.fromJson(param, UserShareBean.class);
        String shareContent = getString(R.string.app_download_url);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SENDTO);
        String url = "smsto:" + userShareBean.getPhone();
        sendIntent.setData(Uri.parse(url));
        sendIntent.putExtra("sms_body", shareContent);
        startActivity(sendIntent);
    }

    /**
     * Returns silently when the fragment is detached, the URL is empty or missing, or no installed
     * activity can view it. Checking queryIntentActivities first means startActivity is called
     * only when a handler exists.
     */
    private void jumpBrowserWithUrl(String param){
        JumpBrowserBean jumpBrowserBean = gson.fromJson(param, new TypeToken<JumpBrowserBean>(){}.getType());
        if (getActivity()== null){
            return;
        }
        String entryURL = jumpBrowserBean==null?"":jumpBrowserBean.getUrl();
        if (TextUtils.isEmpty(entryURL)){
            return;
        }
        Uri uri = Uri.parse(entryURL);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        if ((activities == null) || (activities.isEmpty())) {
            return;
        }else{
            startActivity(intent);
        }
    }

    /**
     * Shows a progress dialog and fetches the label info off the main thread, with 15000 passed as
     * the timeout argument. The handler field is copied to a local because onDestroy may set it to
     * null meanwhile.
     */
    private void loadDeviceLabelInfo(){
        showProgress(R.layout.common_progress_dialog_layout);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceLabelInfo deviceLabelInfo = UnifiedApi.getDeviceNetService().getDeviceLabelInfo(deviceId, 15000);
                    MessageCallback handler = deviceLogHandler;
                    if (handler != null) {
                        handler.obtainMessage(1,deviceLabelInfo).sendToTarget();
                    }
                } catch (BusinessException e) {
                    e.printStackTrace();
                    MessageCallback handler = deviceLogHandler;
                    if (handler != null) {
                        handler.obtainMessage(2).sendToTarget();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are removed and the handler is released, so a fetch still in flight can
        // no longer reach the upload screen.
        destroyed = true;
        if (deviceLogHandler != null) {
            deviceLogHandler.cancel();
            deviceLogHandler.removeCallbacksAndMessages(null);
            deviceLogHandler = null;
        }
    }

}
