/*
 * Runs the device log tool against one simulated LAN device and a local CloudServer, with the
 * active network set to connected Wi-Fi. open starts UploadDeviceLogActivity through its ARouter
 * path with the device's serial number, password and a collect flag, then builds the activity from
 * the recorded launch. Each test follows which fragment is in the content container: either
 * collecting, waiting out the countdown and uploading a zipped log to the server, or downloading
 * the log to a file. setUp and tearDown both clear the simulated LAN, so a device from one test
 * never carries over.
 */
package com.mm.android.devicelogmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.company.NetSDK.SimulatedDevice;
import com.company.NetSDK.SimulatedLan;
import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicelogmodule.p_devicelog.CollectDeviceLogFragment;
import com.mm.android.devicelogmodule.p_devicelog.DeviceLogResultFragment;
import com.mm.android.mobilecommon.entity.ClientLogFileInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import standin.cloud.CloudServer;

/** The device log tool as the add-device error page opens it, against a LAN device and the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLogTest {
    private CloudServer cloud;
    private SimulatedDevice device;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        // Clearing first leaves this test's device as the only one, which the upload test relies
        // on when it reads devices().get(0).
        SimulatedLan.clear();
        device = SimulatedLan.add(new SimulatedDevice("4K0A1B2C3D", "192.168.1.30"));
        // Matches the password that open passes in its extras, so the tool's login to the device
        // can succeed.
        device.password = "admin123";
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Robolectric's connectivity shadow is set to report an active, connected Wi-Fi network
        // before any page is opened.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        SimulatedLan.clear();
        cloud.stop();
    }

    /**
     * Polls up to 2000 times, idling the main looper and sleeping 10 ms each round, so about 20
     * seconds at most. It never asserts, so a condition that stays false is caught by the
     * assertions that follow. The final idle runs whatever background results posted after the
     * last check.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The collect flag picks the flow: true collects on the device and then uploads, false
     * downloads the device's log. The function id extra is the one the upload test later finds on
     * the server record.
     */
    private UploadDeviceLogActivity open(boolean collect) {
        Bundle extras = new Bundle();
        extras.putString("device_id", device.serialNo);
        extras.putString("device_pwd_param", "admin123");
        extras.putBoolean("IS_COLLECT_DEVICE_LOG", collect);
        extras.putSerializable("COLLECT_DEVICE_LOG_FUNCTION_ID", ClientLogFileInfo.FunctionId.OfflineDeviceLog);
        ARouter.getInstance().build("/DeviceLogModule/activity/UploadDeviceLogActivity").with(extras).navigation();
        // Robolectric only records the navigation, so the launch is popped from the application's
        // shadow and the activity is built from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(UploadDeviceLogActivity.class, intent).setup().get();
    }

    /** The result text of the page on top (the page before it keeps its view while it slides out). */
    private static android.widget.TextView resultText(UploadDeviceLogActivity activity) {
        return top(activity).getView().findViewById(R.id.transmit_result_tv);
    }

    /**
     * The fragment now in the content container; its class shows which step the flow has reached.
     */
    private static Fragment top(UploadDeviceLogActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void aCollectedLogIsUploadedToTheCloud() throws Exception {
        UploadDeviceLogActivity activity = open(true);
        waitFor(() -> top(activity) instanceof CollectDeviceLogFragment);
        android.widget.Button next = top(activity).getView().findViewById(R.id.btn_next);
        // The first Next tap starts collection on the device, which the wait below sees in the
        // device's log.
        next.performClick();
        // The six-minute countdown runs once the page knows the device started collecting.
        waitFor(() -> SimulatedLan.devices().get(0).log().toString().contains("log collection started")
                && activity.getString(R.string.me_tools_stop_collecting).contentEquals(next.getText()));
        // Advancing the looper 361 seconds, one second past the 360 of six minutes, lets the
        // countdown finish and the page move on to the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(361));
        waitFor(() -> top(activity) instanceof DeviceLogResultFragment);

        // Next on the result page uploads; the wait lasts until the server has a deviceLogs record
        // and the result page is still on top.
        top(activity).getView().findViewById(R.id.btn_next).performClick();
        waitFor(() -> cloud.state.list("deviceLogs").length() > 0 && top(activity) instanceof DeviceLogResultFragment);
        JSONObject log = cloud.state.list("deviceLogs").getJSONObject(0);
        assertEquals(device.serialNo, log.getString("deviceId"));
        assertEquals("OfflineDeviceLog", log.getString("functionId"));
        // content holds a Base64-encoded zip archive; its first entry is the text the device
        // logged, which must include both the start and the stop of collection.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(log.getString("content"))));
        zip.getNextEntry();
        String collected = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(collected.contains("log collection started") && collected.contains("log collection stopped"));
        assertEquals(activity.getString(R.string.me_tools_upload_successfully), resultText(activity).getText().toString());
    }

    @Test
    public void theDevicesLogIsDownloaded() throws Exception {
        UploadDeviceLogActivity activity = open(false);
        waitFor(() -> top(activity) instanceof DeviceLogResultFragment);
        // The search stopped once it found the device: no second login opens the page again.
        int pages = activity.getSupportFragmentManager().getBackStackEntryCount();
        // Three seconds of looper time plus a short real sleep give any later search results time
        // to arrive; the final idle runs them before the back stack is counted again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Next on the result page downloads into the app's files directory under devicelog, into a
        // file named by serial number with a .log suffix.
        top(activity).getView().findViewById(R.id.btn_next).performClick();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "devicelog/" + device.serialNo + ".log");
        String downloaded = activity.getString(R.string.me_tools_download_successfully);
        // Besides the file, the wait requires the device to be logged out again and the result
        // text to show the download success string.
        waitFor(() -> file.exists() && !SimulatedLan.isLoggedIn(device)
                && top(activity) instanceof DeviceLogResultFragment && downloaded.equals(resultText(activity).getText().toString()));
        // The downloaded text must include the login admin line from the device's log.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("login admin"));
        assertEquals(downloaded, resultText(activity).getText().toString());
    }
}
