/*
 * Hosts a feedback web page and gives its script native data through named bridge handlers. The
 * device serial and channel come from the fragment arguments in onCreate, and the
 * getCloudLoginInfo handler reads them later. The noticeNative handler reads a message with action
 * and param fields and closes the host activity on closeWebView. The other handlers answer with
 * account, OAuth or support-phone strings built by CloudInfoHelper.
 */
package com.mm.android.easy4ip.feedback;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.mm.android.easy4ip.me.settings.mycloud.CloudInfoHelper;
import com.mm.android.easy4ipbridgemodule.web.BaseWebFragment;
import com.mm.android.mobilecommon.jsbridge.BridgeWebView;
import com.mm.android.mobilecommon.jsbridge.BridgeHandler;
import com.mm.android.mobilecommon.jsbridge.ResponseCallback;
import com.mm.android.mobilecommon.takephoto.model.TResult;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFeedbackViewFragment extends BaseWebFragment{

    private final int imageMaxWidth = 600;
    private final int imageMaxHeight = 600;
    private String deviceSnCode2;
    private String channelIndex2;
    private Gson gson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initViews() {
        // Both keys must be present. If either one is missing, neither field is set, and the cloud
        // login lookup receives nulls.
        Bundle bundle = getArguments();
        if(bundle == null) return;
        final boolean hasDeviceInfo = bundle.containsKey("DEVICE_SNCODE")
                && bundle.containsKey("CHANNEL_INDEX");
        if (hasDeviceInfo) {
            deviceSnCode2 = bundle.getString("DEVICE_SNCODE");
            channelIndex2 = bundle.getString("CHANNEL_INDEX");
        }
    }

    @Override
    protected void onWebViewCreated(BridgeWebView webView) {
        super.onWebViewCreated(webView);
        // Each handler is registered on every newly created web view, and the page calls it by
        // exactly this name.
        webView.register("noticeNative", new BridgeHandler() {
            @Override
            public void handle(String data, ResponseCallback callback) {
                LogUtils.d("MyFeedbackViewFragment","noticeNative:"+data);
                // Example: data {"action":"closeWebView","param":"x"} gives ["closeWebView","x"].
                // Invalid JSON gives null, and the page then gets no reply at all.
                String[] title = setTitle(data);
                if(title == null || title.length < 2){
                    return;
                }
                String action = title[0];
                String jsonData = title[1];
                // The reply echoes the action and is sent before acting on it, so the page is
                // answered even when the activity then finishes.
                callback.respond("app receive:" + action);
                if ("closeWebView".equals(action)) {
                    LogUtils.i("MyFeedbackViewFragment", "当前收到了关闭webView的操作");
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
        webView.register("getCloudLoginInfo", new BridgeHandler() {
            @Override
            public void handle(String data, ResponseCallback callback) {
                String device = CloudInfoHelper.getCloudLoginInfo(deviceSnCode2,channelIndex2);
                LogUtils.d("MyFeedbackViewFragment","getCloudLoginInfo");
                callback.respond(device);
            }
        });
//        获取OAUTHINFO令牌
        webView.register("getOauthInfo", new BridgeHandler() {
            @Override
            public void handle(String data, ResponseCallback callback) {
                String info = CloudInfoHelper.getOauthInfo();
                LogUtils.d("MyFeedbackViewFragment","getOauthInfo");
                callback.respond(info);
            }
        });
//        getOauthInfoWithEntryUrl  获取OAUTHINFO令牌
        webView.register("getOauthInfoWithEntryUrl", new BridgeHandler() {
            @Override
            public void handle(String data, ResponseCallback callback) {
                String info = CloudInfoHelper.getOauthInfoWithEntryUrl();
                LogUtils.d("MyFeedbackViewFragment","getOauthInfoWithEntryUrl");
                callback.respond(info);
            }
        });
        webView.register(
                "shareDeviceSupportPhone", new BridgeHandler() {
                    @Override
                    public void handle(String s, ResponseCallback callback) {
                        String result = "0";
                        if (getActivity() != null) {
                            // The support flag is stored per user, under the user id followed by
                            // "support_phone". "0" is used when no activity is attached or nothing
                            // is stored.
                            result = PreferenceHelper.getInstance(getActivity()).getString(UnifiedApi.getAccountProvider().getUserId() + "support_phone", "0");
                        }
                        String info = CloudInfoHelper.getSupportPhoneInfo(result);
                        LogUtils.d("MyFeedbackViewFragment","shareDeviceSupportPhone:"+info);
                        callback.respond(info);
                    }
                }
        );

    }

    @Override
    protected void onWebViewDestroy(BridgeWebView webView) {
        super.onWebViewDestroy(webView);
        // Removes handlers by the same names used in onWebViewCreated.
        webView.unregister("noticeNative");
        webView.unregister("getCloudLoginInfo");
    }

    @Override
    public void onTakeSuccess(TResult result) {
        super.onTakeSuccess(result);
        Log.i("225650","takeSuccess："+result.getImage().getOriginalPath());

    }

    /**
     * Returns {action, param}. optString turns a missing field into an empty string, so a valid
     * JSON object always gives a two-element array, and only invalid JSON gives null.
     */
    private String[] setTitle(String title){
        try {
            JSONObject jsonObject = new JSONObject(title);
            String action = jsonObject.optString("action");
            String param = jsonObject.optString("param");
            return new String[]{action, param};
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
