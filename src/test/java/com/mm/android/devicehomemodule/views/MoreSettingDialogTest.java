package com.mm.android.devicehomemodule.views;

import static com.mm.android.devicehomemodule.p_group.GroupPagesTest.row;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.constract.DeviceMode;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MoreSettingDialogTest {
    private static final String CAMERA = "4K0A1B2PAZ00001";
    private static final String NVR = "5J0C3D4PAZ00002";
    private CloudServer cloud;

    @Before
    public void loadTheDevices() throws Exception {
        cloud = CloudServer.start();
        JSONObject camera = cloud.state.find("devices", "deviceId", CAMERA);
        camera.put("ability", camera.getString("ability") + ",CloseCamera");
        camera.getJSONArray("channels").getJSONObject(0).put("cameraStatus", "on");
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private RecyclerView showSheet(String deviceId, String channelId) {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MoreSettingDialog sheet = MoreSettingDialog.newInstance(UnifiedApi.getDeviceCacheManager().getDevice(deviceId),
                channelId == null ? null : UnifiedApi.getDeviceCacheManager().getChannel(deviceId, channelId),
                DeviceMode.SMALL_DEVICE.getDeviceModeType());
        sheet.show(home.getSupportFragmentManager(), MoreSettingDialog.class.getName());
        home.getSupportFragmentManager().executePendingTransactions();
        return sheet.getDialog().findViewById(R.id.recycler_view);
    }

    @Test
    public void theCameraCoverIsSwitchedThroughTheCloud() throws Exception {
        RecyclerView sheet = showSheet(CAMERA, "0");
        View cover = row(sheet, "Camera cover").findViewById(R.id.iv_more_img);
        cover.performClick();
        JSONObject channel = cloud.state.find("devices", "deviceId", CAMERA).getJSONArray("channels").getJSONObject(0);
        waitFor(() -> channel.has("abilityStatus") && cover.getVisibility() == View.VISIBLE);
        assertEquals(false, channel.getJSONObject("abilityStatus").getBoolean("closeCamera"));
    }

    @Test
    public void theAlarmSoundIsMutedThroughTheCloud() throws Exception {
        RecyclerView sheet = showSheet(NVR, null);
        View mute = row(sheet, "Mute alarm").findViewById(R.id.iv_more_img);
        mute.performClick();
        waitFor(() -> "muted".equals(cloud.state.find("devices", "deviceId", NVR).optString("alarmSound")) && mute.getVisibility() == View.VISIBLE);
    }
}
