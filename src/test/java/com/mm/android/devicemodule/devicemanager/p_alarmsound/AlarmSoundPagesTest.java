package com.mm.android.devicemodule.devicemanager.p_alarmsound;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.CAMERA;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.widget.CommonItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.cloud.CloudServer;

/** The recording pages load the native capture library; Robolectric makes that a no-op in the classes it instruments. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mm.android.devicemodule.devicemanager.p_alarmsound")
public class AlarmSoundPagesTest {
    private CloudServer cloud;

    @Before
    public void loadTheDevices() throws Exception {
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        JSONObject camera = cloud.state.find("devices", "deviceId", CAMERA);
        camera.put("ability", camera.getString("ability") + ",AlarmSound,AccessoryAlarmSound,CustomAlarmSound,AbAlarmSound,AbAlarmSoundVolume");
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private JSONObject camera() throws Exception {
        return cloud.state.find("devices", "deviceId", CAMERA);
    }

    /** Opens a page as the channel settings page's row does. */
    private <A extends Activity> A open(Class<A> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra("device_id", CAMERA).putExtra("channel_id", "0");
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static void touch(android.view.View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void alarmToneIsChosenAndReadBack() throws Exception {
        AlarmSoundActivity<?> page = open(AlarmSoundActivity.class);
        CommonItem tone = page.findViewById(R.id.alarm_link_device_ringtone);
        waitFor(() -> "Alarm".equals(tone.getName()));
        tone.performClick();
        Intent next = shadowOf(page).getNextStartedActivityForResult().intent;
        RingtoneConfigActivity<?> tones = Robolectric.buildActivity(RingtoneConfigActivity.class, next).setup().get();
        ListView list = tones.findViewById(R.id.ringtone_listview);
        waitFor(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 1, 1);
        tones.findViewById(com.mm.android.mobilecommon.R.id.title_right_image).performClick();
        waitFor(tones::isFinishing);
        assertEquals(1, camera().getJSONObject("ringIndex").getInt("device"));
        page.onActivityResult(10001, Activity.RESULT_OK, shadowOf(tones).getResultIntent());
        assertEquals("Siren", tone.getName());

        AlarmSoundActivity<?> again = open(AlarmSoundActivity.class);
        waitFor(() -> "Siren".equals(((CommonItem) again.findViewById(R.id.alarm_link_device_ringtone)).getName()));
    }

    @Test
    public void aRingtoneIsRecordedUploadedAndNamed() throws Exception {
        RingtoneConfigActivity<?> tones = open(RingtoneConfigActivity.class);
        tones.findViewById(R.id.submit_button).performClick();
        Intent next = shadowOf(tones).getNextStartedActivityForResult().intent;
        AddRingtoneActivity add = Robolectric.buildActivity(AddRingtoneActivity.class, next).setup().get();
        waitFor(() -> add.findViewById(R.id.record_btn) != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        touch(add.findViewById(R.id.record_btn), MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        touch(add.findViewById(R.id.record_btn), MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.upload_btn).performClick();
        waitFor(() -> add.findViewById(R.id.ring_name_edt) != null);
        assertEquals(1, cloud.state.list("ringFiles").length());
        ((EditText) add.findViewById(R.id.ring_name_edt)).setText("Knock");
        android.view.View rename = add.getSupportFragmentManager().findFragmentById(R.id.comment).getView();
        rename.findViewById(com.mm.android.mobilecommon.R.id.title_right_image).performClick();
        waitFor(add::isFinishing);
        JSONArray rings = camera().getJSONObject("rings").getJSONArray("device");
        assertEquals("Knock", rings.getJSONObject(3).getString("name"));
        assertEquals("custom", rings.getJSONObject(3).getString("ringMode"));
    }
}
