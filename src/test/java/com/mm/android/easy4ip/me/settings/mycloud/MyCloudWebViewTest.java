/*
 * Exercises MyCloudWebViewActivity as its route opens it, then acts as the web page by calling the
 * send method of the bridge's native channel. The checks cover what each handler does: events on
 * EventBus, an SMS intent, script sent back to the page, the device log upload screen, and the
 * album and camera paths of the file chooser. Screens are built by hand from recorded intents, and
 * each bridge call ends by idling the main looper so the handler's posted work runs before the
 * checks.
 */
package com.mm.android.easy4ip.me.settings.mycloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.eventbus.event.common.RenameSuccessEvent;
import com.mm.android.mobilecommon.jsbridge.BridgeWebView;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.cloud.CloudServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyCloudWebViewTest {
    /**
     * Holds every RenameSuccessEvent received while the test is registered on the default
     * EventBus.
     */
    private final List<RenameSuccessEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(RenameSuccessEvent event) {
        events.add(event);
    }

    /**
     * The route navigation records its intent on the application, so the intent is popped there
     * and built into an activity. The DEVICE_SNCODE extra is the serial that later handler replies
     * are checked for.
     */
    private MyCloudWebViewActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        ARouter.getInstance().build("/app/activity/MyCloudWebViewActivity")
                .withString("url", "https://cloud.example/cloud.html")
                .withString("DEVICE_SNCODE", "4K0A1B2PAZ00001").withString("CHANNEL_INDEX", "0").navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MyCloudWebViewActivity.class, intent).setup().get();
    }

    public static BridgeWebView webView(Activity activity) {
        // The page's BridgeWebView is the first child of the webView frame.
        return (BridgeWebView) ((FrameLayout) activity.findViewById(R.id.webView)).getChildAt(0);
    }

    /** What a page does: WebViewJavascriptBridge.callHandler(name, data, callback). */
    public static void callFromPage(BridgeWebView webView, String name, String data) throws Exception {
        // The shadow returns the object the bridge added with addJavascriptInterface under the
        // name LCBridgeNative.
        Object channel = shadowOf(webView).getJavascriptInterface("LCBridgeNative");
        Method send = channel.getClass().getMethod("send", String.class, String.class, String.class);
        // setAccessible lets invoke reach the method even when the channel's class is not public.
        send.setAccessible(true);
        // The arguments are the handler name, the data and a callback id, cb_1.
        send.invoke(channel, name, data, "cb_1");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensFromItsRouteAndThePagesCallsReachTheirHandlers() throws Exception {
        MyCloudWebViewActivity activity = open();
        BridgeWebView webView = webView(activity);
        assertEquals("https://cloud.example/cloud.html", shadowOf(webView).getLastLoadedUrl());

        EventBus.getDefault().register(this);
        try {
            // The data is JSON with an action and its param; paySuccess carries the device serial
            // and channel.
            callFromPage(webView, "noticeNative", "{\"action\":\"paySuccess\",\"param\":{\"deviceId\":\"4K0A1B2PAZ00001\",\"channelId\":\"0\"}}");
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // paySuccess posts a RenameSuccessEvent with code pay_success, and its data is a Bundle
        // holding the serial.
        assertEquals("pay_success", events.get(0).getCode());
        assertEquals("4K0A1B2PAZ00001", ((Bundle) events.get(0).getData()).getString("DEVICE_SNCODE"));
        // The handler answers the page by evaluating script that names the action it received.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("app receive:paySuccess"));

        callFromPage(webView, "noticeNative", "{\"action\":\"shareDeviceSendSMS\",\"param\":{\"phone\":\"5550100\"}}");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        // shareDeviceSendSMS opens ACTION_SENDTO, with the phone behind the smsto: scheme.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550100", sms.getDataString());

        callFromPage(webView, "getCloudLoginInfo", "");
        // getCloudLoginInfo returns script containing the serial from the activity's extras.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("4K0A1B2PAZ00001"));
    }

    @Test
    public void collectingAnOfflineDevicesLogOpensTheUploadWithItsLabelCode() throws Exception {
        CloudServer cloud = CloudServer.start();
        try {
            // Points the REST client at this server so the device load below goes to it.
            RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
            final boolean[] loaded = {false};
            // The test counts what == 1 as a successful load; the device must be known before the
            // offline log is collected.
            UnifiedApi.getDeviceProvider().loadDevices(0, 20, new MessageCallback() {
                @Override
                protected void handleBusiness(Message msg) {
                    loaded[0] = msg.what == 1;
                }
            });
            Application app = RuntimeEnvironment.getApplication();
            // Storage permission is granted before the handler runs.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Waits up to 250 rounds of 20 ms, about 5 s, for the device list, idling the looper
            // so the callback can run.
            for (int i = 0; i < 250 && !loaded[0]; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            MyCloudWebViewActivity activity = open();
            // collectionOfflineLog is sent without a param, so the device comes from the serial
            // the activity was opened with.
            callFromPage(webView(activity), "noticeNative", "{\"action\":\"collectionOfflineLog\"}");
            Intent upload = null;
            // The upload screen opens asynchronously, and its intent is recorded on the
            // application's shadow; polling stops at the first one found.
            for (int i = 0; i < 250 && upload == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                upload = shadowOf(app).getNextStartedActivity();
            }
            assertEquals("com.mm.android.devicelogmodule.UploadDeviceLogActivity", upload.getComponent().getClassName());
            assertEquals("4K0A1B2PAZ00001", upload.getStringExtra("device_id"));
            // sc_code_param must equal CryptoUtils.encrypt applied to a fixed code and the device
            // serial.
            assertEquals(CryptoUtils.encrypt("L2A3B4C5", "4K0A1B2PAZ00001"), upload.getStringExtra("sc_code_param"));
        } finally {
            cloud.stop();
        }
    }

    /**
     * Idles first so the BottomMenuDialog shown by the chooser is attached. It then matches the
     * comm container's children by text, so every child there must be a TextView; no match throws
     * an AssertionError.
     */
    private static View menuButton(MyCloudWebViewActivity activity, int textId) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BottomMenuDialog");
        ViewGroup buttons = menu.getView().findViewById(R.id.comm);
        String text = activity.getString(textId);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (text.contentEquals(((TextView) buttons.getChildAt(i)).getText())) {
                return buttons.getChildAt(i);
            }
        }
        throw new AssertionError("no menu button " + text);
    }

    /**
     * Keeps only what a single read returns, at most 64 bytes, which holds the two or three bytes
     * the tests write.
     */
    private static byte[] read(Activity activity, Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            byte[] bytes = new byte[64];
            return java.util.Arrays.copyOf(bytes, in.read(bytes));
        }
    }

    @Test
    public void theAlbumAndCameraPickersHandBackTheChosenFile() throws Exception {
        MyCloudWebViewActivity activity = open();
        BridgeWebView webView = webView(activity);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        final List<Uri[]> chosen = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen.add(value);
            }
        };
        // Minimal chooser parameters: open mode, images only, capture off.
        WebChromeClient.FileChooserParams images = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };

        // Showing the chooser opens the bottom menu, which the next line reads.
        chrome.onShowFileChooser(webView, callback, images);
        assertTrue(menuButton(activity, R.string.user_account_info_select_from_album).performClick());
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picked = new File(activity.getExternalCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The result is handed to the activity as if the gallery had returned the picked file.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The bytes are compared rather than the Uri, since the callback's Uri need not equal the
        // picked file's.
        assertArrayEquals(new byte[]{1, 2, 3}, read(activity, chosen.get(0)[0]));

        // Camera permission is granted first, so the camera choice starts a capture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chrome.onShowFileChooser(webView, callback, images);
        assertTrue(menuButton(activity, R.string.device_manager_from_photograph).performClick());
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera intent names its output Uri in EXTRA_OUTPUT, and the test writes the photo
        // bytes there itself.
        Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{4, 5});
        }
        // The capture result carries no data; the second callback value must still read back the
        // bytes written to the output Uri.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new byte[]{4, 5}, read(activity, chosen.get(1)[0]));
    }
}
