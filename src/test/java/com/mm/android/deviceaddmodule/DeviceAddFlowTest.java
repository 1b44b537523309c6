/*
 * Drives the device-add screens end to end under Robolectric, against a local cloud server and a
 * simulated LAN of devices. setUp logs in and puts the phone on the home Wi-Fi. Each test then
 * opens the flow with open(), which also sets the controller that tearDown destroys, and moves
 * from page to page by typing, clicking and feeding QR frames to the scanner. Each step waits with
 * await(), which alternates main-looper idling with real sleeps so that posted UI work and
 * background network replies can both land. The test then checks the cloud record or the simulated
 * device that the flow should have changed.
 */
package com.mm.android.deviceaddmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.company.NetSDK.SimulatedDevice;
import com.company.NetSDK.SimulatedLan;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorreno.pulltorefreshlistview.PullToRefreshListView;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.deviceaddmodule.p_ap.ApBindSuccessFragment;
import com.mm.android.deviceaddmodule.p_bindsuccess.BindSuccessFragment;
import com.mm.android.deviceaddmodule.p_errortip.TipTimeoutFragment;
import com.mm.android.deviceaddmodule.p_iot.bindsuccess.IotBindSuccessFragment;
import com.mm.android.deviceaddmodule.p_iot.cloudconnect.IotCloudConnectFragment;
import com.mm.android.deviceaddmodule.p_iot.hotspot.IotHotspotConnectFragment;
import com.mm.android.deviceaddmodule.p_iot.hotspot.IotHotspotOpenFragment;
import com.mm.android.deviceaddmodule.p_iot.typechoose.IotTypeChooseFragment;
import com.mm.android.deviceaddmodule.p_iot.wifichoose.IotWifiChooseFragment;
import com.mm.android.deviceaddmodule.p_showdevicemodel.TipShowModelFragment;
import com.mm.android.deviceaddmodule.p_softap.DevWifiListFragment;
import com.mm.android.deviceaddmodule.p_softap.TipSoftApStep1Fragment;
import com.mm.android.deviceaddmodule.p_softap.TipSoftApStep4Fragment;
import com.mm.android.deviceaddmodule.p_softap.WifiPwdFragment;
import com.mm.android.deviceaddmodule.p_softap.oversea.SoftApResultFragment;
import com.mm.android.deviceaddmodule.p_typechoose.TypeChooseNewFragment;
import com.mm.android.deviceaddmodule.p_wificonfig.WifiConfigFragment;
import com.mm.android.deviceaddmodule.security.PasswordInitFragment;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.dhqrscanner.DHScannerView;
import com.mm.android.playmodule.MediaPlayActivity;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.AccountTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceAddFlowTest {
    /**
     * The route the add flow is registered under; open() navigates to it and reads back the intent
     * that navigation started.
     */
    private static final String ROUTE = "/DeviceAddModule/activity/DeviceAddActivity";
    /**
     * Local cloud server started fresh for each test; tests read its stored state to see what the
     * flow wrote.
     */
    private CloudServer cloud;
    /**
     * Set only by open(), so every test must call open() before tearDown destroys the controller.
     */
    private ActivityController<DeviceAddActivity> controller;
    private DeviceAddActivity activity;

    @Before
    public void setUp() throws Exception {
        // Starts the server and logs the app in against it before any screen makes calls.
        cloud = AccountTestSupport.startCloud();
        AccountTestSupport.logIn("demo1234");
        // Drops any starts queued during login, so the next intent fetched in open() is the add
        // flow's own.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Each test adds its own devices; a device left on the LAN would change which page follows
        // a step.
        SimulatedLan.clear();
        // The phone starts on the home network, which is the WLAN the simulated devices are later
        // told to join.
        phoneOnWifi("HomeNet", "192.168.1.1");
    }

    @After
    public void tearDown() {
        // Destroys the add-flow host, then empties the LAN and stops the server so that no state
        // carries into the next test.
        controller.pause().stop().destroy();
        SimulatedLan.clear();
        cloud.stop();
    }

    /** The phone's Wi-Fi: its name and the address of its gateway (a device's hotspot). */
    private static void phoneOnWifi(String ssid, String gateway) {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        // DhcpInfo keeps the gateway as an int with the first octet in the lowest byte, so the
        // loop folds the octets from last to first.
        DhcpInfo dhcp = new DhcpInfo();
        String[] parts = gateway.split("\\.");
        for (int i = 3; i >= 0; i--) {
            dhcp.gateway = (dhcp.gateway << 8) | Integer.parseInt(parts[i]);
        }
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network, so the flow's connectivity checks see one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the add flow through its route, as the device list's add button does. */
    private void open(boolean scan, String gatewaySn) {
        // Robolectric only records the activity start; the recorded intent is fetched next, and
        // the activity is built from it with the route's extras.
        ARouter.getInstance().build(ROUTE).withBoolean("device_add_is_sacn", scan).withString("device_param", gatewaySn).navigation();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() takes the activity through create, start, resume and visible, so its first page
        // is attached.
        controller = Robolectric.buildActivity(DeviceAddActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * The fragment in the host's content container is the flow's current page; it is null before
     * the first page is added.
     */
    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each advancing the main looper's clock by 20 ms and then sleeping 20
        // ms of real time so that server and device threads can reply; that allows at most about
        // 10 s of looper time.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The failure message names the page on screen, which shows where the flow went instead.
        assertTrue("page is " + page(), done.getAsBoolean());
    }

    private void awaitPage(Class<? extends Fragment> type) throws InterruptedException {
        // A page counts as shown only once its view exists, so that find() can reach its widgets.
        await(() -> type.isInstance(page()) && page().getView() != null);
    }

    /** A view of the current page (else of the host). */
    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        // Ids are looked up in the page first and in the host only when the page lacks them; the
        // cast is unchecked, so a wrong view type fails at the caller.
        View found = page() == null || page().getView() == null ? null : page().getView().findViewById(id);
        return found != null ? (T) found : activity.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    private void click(int id) {
        find(id).performClick();
        // Runs whatever the click posted to the main thread before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the code to the scanner as a camera frame (one luminance byte a pixel). */
    private void scan(String code) throws Exception {
        // A 300 by 300 module matrix; the frame below and the sizes passed to decodeFrame must
        // match it.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        byte[] frame = new byte[300 * 300];
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Row-major layout: pixel (x, y) sits at index y*300+x. Dark modules become 0 and
                // light ones become 255, which stored as a byte is -1.
                frame[y * 300 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        ((DHScannerView) find(R.id.dh_scanview)).decodeFrame(frame, 300, 300);
    }

    /**
     * Puts a device on the simulated LAN with the given password and with the home network among
     * the WLANs it can see.
     */
    private static SimulatedDevice onHotspot(String sn, String ip, String password) {
        SimulatedDevice device = SimulatedLan.add(new SimulatedDevice(sn, ip));
        device.password = password;
        device.visibleWlans.put("HomeNet", 80);
        return device;
    }

    /** Typed SN (a wrong one first), then the model page. */
    private void typedCameraOnModelPage() throws Exception {
        open(false, null);
        awaitPage(com.mm.android.deviceaddmodule.input.ManualInputFragment.class);
        // An SN the cloud does not know; the flow must answer with the not-exist toast and stay on
        // the input page.
        type(R.id.et_user_input, "CAM999999999");
        type(R.id.et_input_sc, "SC999999");
        click(R.id.next_btn);
        await(() -> activity.getString(R.string.add_device_device_not_exist).equals(ShadowToast.getTextOfLatestToast()));
        // Entered in lower case; the model page must show it upper-cased.
        type(R.id.et_user_input, "cam100000001");
        type(R.id.et_input_sc, "SC100001");
        click(R.id.next_btn);
        awaitPage(TipShowModelFragment.class);
        assertEquals("CAM100000001", ((TextView) find(R.id.tip_sn)).getText().toString());
    }

    /** The model page, the four SoftAP tips, the device's WLAN chosen: the device joins it. */
    private SimulatedDevice typedCameraGivenItsWifi() throws Exception {
        typedCameraOnModelPage();
        click(R.id.tv_next);
        awaitPage(TipSoftApStep1Fragment.class);
        // The camera joins the LAN, and the phone moves to its hotspot, before the tip pages are
        // stepped through.
        SimulatedDevice camera = onHotspot("CAM100000001", "192.168.1.108", "SC100001");
        phoneOnWifi("Camera-AP", "192.168.1.108");
        // Each of the four tip pages has its confirm box ticked before next is pressed.
        for (int step = 1; step <= 4; step++) {
            click(R.id.cb_confirm);
            click(R.id.tv_next);
        }
        awaitPage(DevWifiListFragment.class);
        ListView wlans = find(R.id.wifi_list);
        // Waits until the list holds more than one scanned WLAN, then picks entry 0, which the
        // password page must show as the home network.
        await(() -> wlans.getAdapter().getCount() > 1);
        wlans.performItemClick(null, 0, 0);
        awaitPage(WifiPwdFragment.class);
        assertEquals("HomeNet", ((EditText) find(R.id.ssid)).getText().toString());
        type(R.id.wifi_pwd, "router-pw");
        click(R.id.tv_next);
        awaitPage(SoftApResultFragment.class);
        // The flow must have passed the chosen SSID to the device, as its wlanSsid shows.
        assertEquals("HomeNet", camera.wlanSsid);
        // Back on the home network, so the following steps can reach the cloud.
        phoneOnWifi("HomeNet", "192.168.1.1");
        return camera;
    }

    /** The result page confirmed: the page waiting for the device to reach the cloud. */
    private void confirmJoined() throws Exception {
        click(R.id.cb_confirm);
        click(R.id.tv_next);
        awaitPage(WifiConfigFragment.class);
    }

    @Test
    public void aTypedCameraIsSetUpOverItsHotspotBoundAndNamed() throws Exception {
        // Full path: set-up over the hotspot, the wait for the cloud, naming, and then a live view
        // of the new device.
        typedCameraGivenItsWifi();
        confirmJoined();
        awaitPage(BindSuccessFragment.class);
        type(R.id.device_name_input, "Porch");
        click(R.id.tv_next);
        // The host finishing marks the end of the flow once the name is saved.
        await(activity::isFinishing);
        JSONObject device = cloud.state.find("devices", "deviceId", "CAM100000001");
        // The cloud record, looked up by device ID, must hold the typed name and belong to the
        // logged-in user.
        assertEquals("Porch", device.getString("name"));
        assertEquals("demo", device.getString("owner"));
        // The device cache fills asynchronously, and the live player is opened from the cached
        // entry.
        await(() -> UnifiedApi.getDeviceCacheManager().getDevice("CAM100000001") != null);
        DeviceMainPageHelper.openLivePlayer(UnifiedApi.getDeviceCacheManager().getDevice("CAM100000001"), -1, false);
        // The player is built from the intent the helper started; its video view must then reach
        // PLAYING on window 0.
        ActivityController<MediaPlayActivity> live = Robolectric.buildActivity(MediaPlayActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        LCVideoView video = live.get().findViewById(com.mm.android.playmodule.R.id.video_view);
        await(() -> video.getPlayState(0) == PlayState.PLAYING);
        // Destroyed here, since tearDown handles only the add-flow controller.
        live.pause().stop().destroy();
    }

    @Test
    public void anUninitialisedCameraOnTheLanIsGivenItsPasswordAndBound() throws Exception {
        // Added before the flow starts and without a password, so the model page's next leads to
        // password set-up rather than to the SoftAP tips.
        SimulatedDevice camera = SimulatedLan.add(new SimulatedDevice("CAM100000001", "192.168.1.108"));
        typedCameraOnModelPage();
        click(R.id.tv_next);
        awaitPage(PasswordInitFragment.class);
        type(R.id.et_pwd_new, "Garden2024");
        click(R.id.tv_init);
        awaitPage(BindSuccessFragment.class);
        // The new password must have reached the simulated device.
        assertEquals("Garden2024", camera.password);
        // Back-stack entry 1 must be the security-check step, which fixes its place in the page
        // order.
        assertEquals("security_check_fragment", activity.getSupportFragmentManager().getBackStackEntryAt(1).getName());
    }

    @Test
    public void aCameraThatNeverReachesTheCloudEndsOnItsTroubleshootingPage() throws Exception {
        typedCameraGivenItsWifi();
        SimulatedLan.clear(); // the camera is gone before it reaches the cloud
        confirmJoined();
        // Advances the looper clock by 121 s in one go, so the waiting page's timeout fires
        // without any real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        awaitPage(TipTimeoutFragment.class);
        // The troubleshooting page's second action must be the flashing-red case; pressing it
        // restarts at SoftAP step 1.
        assertEquals(activity.getString(R.string.add_device_flashing_red), ((TextView) find(R.id.tv_action2)).getText().toString());
        click(R.id.tv_action2);
        awaitPage(TipSoftApStep1Fragment.class);
        // No cloud record may exist, because the device never bound.
        assertEquals(null, cloud.state.find("devices", "deviceId", "CAM100000001"));
    }

    @Test
    public void aModelIsPickedFromTheTypeCatalogue() throws Exception {
        typedCameraOnModelPage();
        // Tapping the model image opens the catalogue of device types.
        click(R.id.tip_module_img);
        awaitPage(TypeChooseNewFragment.class);
        RecyclerView cards = find(R.id.device_type_choose_recyclerview);
        // Position 1 has a view holder only after the cards are laid out.
        await(() -> cards.findViewHolderForAdapterPosition(1) != null);
        assertEquals("IPC-C1", ((TextView) cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name)).getText().toString());
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();
        awaitPage(TipShowModelFragment.class);
        // The chosen model must be stored in the shared add info, not only shown on screen.
        assertEquals("IPC-C1", DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceCodeModel());
    }

    @Test
    public void aScannedCodeFillsTheModelPage() throws Exception {
        open(true, null);
        awaitPage(com.mm.android.deviceaddmodule.p_inputsn.ScanFragment.class);
        // The QR payload carries SN, device type and safety code, which must fill the model page
        // with no typing.
        scan("{SN:CAM100000001,DT:IPC-C2,SC:SC100001}");
        awaitPage(TipShowModelFragment.class);
        assertEquals("CAM100000001", ((TextView) find(R.id.tip_sn)).getText().toString());
        assertEquals("SC100001", ((TextView) find(R.id.safety_code_tv)).getText().toString());
        // The export section stays hidden for this scanned code.
        assertFalse(find(R.id.device_info_export_ly).isShown());
        click(R.id.tv_next);
        // With no device on the simulated LAN, next leads to the SoftAP tips.
        awaitPage(TipSoftApStep1Fragment.class);
    }

    @Test
    public void anAccessoryScannedFromItsGatewayIsPairedAndNamed() throws Exception {
        // The flow is opened with a gateway SN as its parameter, and the scanned code is an
        // accessory's.
        open(true, "6K0E5F6PAZ00003");
        awaitPage(com.mm.android.deviceaddmodule.p_inputsn.ScanFragment.class);
        scan("{SN:4M0AP12PAZ00010,DT:ARD-311,SC:SC200001}");
        // The tip dialog is found by its fragment tag, which is the dialog's class name; closing
        // it lets the flow go on to the model page.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("com.mm.android.deviceaddmodule.views.AddBoxTipDialog") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("com.mm.android.deviceaddmodule.views.AddBoxTipDialog"))
                .getDialog().findViewById(R.id.close).performClick();
        awaitPage(TipShowModelFragment.class);
        click(R.id.tv_next);
        awaitPage(ApBindSuccessFragment.class);
        type(R.id.ap_name_input, "Back door");
        click(R.id.tv_next);
        // Polls until the gateway's cloud record holds the new accessory name; any exception while
        // reading the record counts as not yet, so the loop keeps waiting.
        await(() -> {
            try {
                return cloud.state.find("devices", "deviceId", "6K0E5F6PAZ00003").toString().contains("\"apName\":\"Back door\"");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void anIotPlugJoinsTheWifiOverItsHotspotAndIsBound() throws Exception {
        open(true, null);
        awaitPage(com.mm.android.deviceaddmodule.p_inputsn.ScanFragment.class);
        // An IoT code must lead to the product-type list rather than to the model page.
        scan("{SN:IOT00000000001,DT:SP-1,SC:SC300001}");
        awaitPage(IotTypeChooseFragment.class);
        ListView products = ((PullToRefreshListView) find(R.id.list_view)).getRefreshableView();
        // The inner list of the pull-to-refresh view fills asynchronously; item 1 is picked once
        // more than one item is present.
        await(() -> products.getAdapter() != null && products.getAdapter().getCount() > 1);
        products.performItemClick(null, 1, 0);
        awaitPage(IotWifiChooseFragment.class);
        // The SSID field must come prefilled with the phone's current Wi-Fi.
        assertEquals("HomeNet", ((EditText) find(R.id.ssid)).getText().toString());
        type(R.id.wifi_pwd, "router-pw");
        click(R.id.next);
        awaitPage(IotHotspotOpenFragment.class);
        // The step title fills in after the page view exists, so next is pressed only once the
        // title shows.
        await(() -> "Open the hotspot".equals(((TextView) find(R.id.tv_step_title)).getText().toString()));
        click(R.id.next);
        awaitPage(IotHotspotConnectFragment.class);
        click(R.id.next);
        // The plug appears only now, after the connect page's next, and the phone then moves onto
        // its hotspot.
        SimulatedDevice plug = onHotspot("IOT00000000001", "192.168.4.1", "SC300001");
        phoneOnWifi("SmartPlug-01", "192.168.4.1");
        // Pausing and resuming the host makes the page run its resume work again, now with the
        // phone on the plug's hotspot.
        controller.pause().resume();
        // The cloud-connect page must appear on the way to the bind result.
        awaitPage(IotCloudConnectFragment.class);
        awaitPage(IotBindSuccessFragment.class);
        assertEquals("HomeNet", plug.wlanSsid);
        assertEquals("demo", cloud.state.find("devices", "deviceId", "IOT00000000001").getString("owner"));
    }
}
