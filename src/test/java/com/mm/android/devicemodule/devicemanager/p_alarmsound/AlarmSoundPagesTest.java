/*
 * Tests a camera's alarm-sound, ringtone, abnormal-sound and doorbell chime pages against an
 * in-process CloudServer, checking each choice both in the server's device record and on screen.
 * Setup starts a fresh server, adds the needed abilities to the camera's record, and only then
 * loads the devices. Each page is opened with the camera's device and channel ids. Pages it starts
 * for a result are built from the captured intent, and results are handed back by calling
 * onActivityResult or receiveResult directly. Shared constants and the waitFor and loadDevices
 * helpers come from DeviceInfoPagesTest.
 */
package com.mm.android.devicemodule.devicemanager.p_alarmsound;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.CAMERA;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonItem;

import org.json.JSONArray;
import org.json.JSONObject;
import com.mm.android.devicemodule.devicemanager.p_doorbell.RelateChimeActivity;
import com.mm.android.devicemodule.devicemanager.p_doorbell.RelateNewChimeActivity;
import com.mm.android.devicemodule.devicemanager.p_doorbell.RingConfigActivity;
import com.mm.android.devicemodule.devicemanager.p_ringtone.RingtoneActivity;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.widget.WheelPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

/** The recording pages load the native capture library; Robolectric makes that a no-op in the classes it instruments. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mm.android.devicemodule.devicemanager.p_alarmsound")
public class AlarmSoundPagesTest {
    private CloudServer cloud;

    @Before
    public void loadTheDevices() throws Exception {
        ClickUtils.release(null);
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        JSONObject camera = cloud.state.find("devices", "deviceId", CAMERA);
        // Abilities are appended to the existing comma-separated list before loadDevices runs, so
        // the device loaded next carries them.
        camera.put("ability", camera.getString("ability") + ",AlarmSound,AccessoryAlarmSound,CustomAlarmSound,AbAlarmSound,AbAlarmSoundVolume,Ring,DeviceVolume");
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * Looks the camera up on each call, so assertions see the server's current record.
     */
    private JSONObject camera() throws Exception {
        return cloud.state.find("devices", "deviceId", CAMERA);
    }

    /** Opens a page as the channel settings page's row does. */
    private <A extends Activity> A open(Class<A> page) {
        // Both extras are set as the settings row passes them. Channel 0 is used throughout.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra("device_id", CAMERA).putExtra("channel_id", "0");
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static void touch(android.view.View view, int action) {
        // Uses the current uptime as both down time and event time, at point (10, 10) inside the
        // view.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void alarmToneIsChosenAndReadBack() throws Exception {
        AlarmSoundActivity<?> page = open(AlarmSoundActivity.class);
        CommonItem tone = page.findViewById(R.id.alarm_link_device_ringtone);
        waitFor(() -> "Alarm".equals(tone.getName()));
        tone.performClick();
        // The tone row starts the ringtone list for a result, and its captured intent builds that
        // page directly.
        Intent next = shadowOf(page).getNextStartedActivityForResult().intent;
        RingtoneConfigActivity<?> tones = Robolectric.buildActivity(RingtoneConfigActivity.class, next).setup().get();
        ListView list = tones.findViewById(R.id.ringtone_listview);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Picking position 1 and confirming stores ringIndex.device 1 on the server. The result
        // handed back then relabels the row Siren.
        list.performItemClick(null, 1, 1);
        tones.findViewById(com.mm.android.mobilecommon.R.id.title_right_image).performClick();
        waitFor(tones::isFinishing);
        assertEquals(1, camera().getJSONObject("ringIndex").getInt("device"));
        page.onActivityResult(10001, Activity.RESULT_OK, shadowOf(tones).getResultIntent());
        assertEquals("Siren", tone.getName());

        // A fresh page reads the tone from the server, showing the choice persisted.
        AlarmSoundActivity<?> again = open(AlarmSoundActivity.class);
        waitFor(() -> "Siren".equals(((CommonItem) again.findViewById(R.id.alarm_link_device_ringtone)).getName()));
    }

    /** Holds the record button a moment, uploads the recording and saves it under name on its rename page, which opens empty. */
    private static void recordAndName(androidx.fragment.app.FragmentActivity add, String name) throws Exception {
        waitFor(() -> add.findViewById(R.id.record_btn) != null);
        // The record permission is granted before pressing, so the press can start recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        touch(add.findViewById(R.id.record_btn), MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idle();
        // 200 ms of real time pass between press and release so the recording has some length.
        // Each idle runs the main-thread work the touch posted.
        Thread.sleep(200);
        touch(add.findViewById(R.id.record_btn), MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.upload_btn).performClick();
        waitFor(() -> add.findViewById(R.id.ring_name_edt) != null);
        assertEquals("", ((EditText) add.findViewById(R.id.ring_name_edt)).getText().toString());
        ((EditText) add.findViewById(R.id.ring_name_edt)).setText(name);
        // The confirm button belongs to the fragment in the comment container, not to the
        // activity's own title bar.
        android.view.View rename = add.getSupportFragmentManager().findFragmentById(R.id.comment).getView();
        rename.findViewById(com.mm.android.mobilecommon.R.id.title_right_image).performClick();
    }

    @Test
    public void aRingtoneIsRecordedUploadedAndNamed() throws Exception {
        RingtoneConfigActivity<?> tones = open(RingtoneConfigActivity.class);
        tones.findViewById(R.id.submit_button).performClick();
        Intent next = shadowOf(tones).getNextStartedActivityForResult().intent;
        AddRingtoneActivity add = Robolectric.buildActivity(AddRingtoneActivity.class, next).setup().get();
        recordAndName(add, "Knock");
        waitFor(add::isFinishing);
        // One uploaded file is stored. The camera's device rings gain a fourth entry, index 3
        // after the three listed earlier, marked custom.
        assertEquals(1, cloud.state.list("ringFiles").length());
        JSONArray rings = camera().getJSONObject("rings").getJSONArray("device");
        assertEquals("Knock", rings.getJSONObject(3).getString("name"));
        assertEquals("custom", rings.getJSONObject(3).getString("ringMode"));
    }

    @Test
    public void voiceRepliesAreRecordedAndANameIsTakenOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomRingConfigActivity.class)
                .putExtra("device_id", CAMERA).putExtra("channel_id", "0").putExtra("TYPE", DHDevice.RelateType.reply);
        // The TYPE extra opens the custom ring page in its reply mode.
        CustomRingConfigActivity<?> replies = Robolectric.buildActivity(CustomRingConfigActivity.class, intent).setup().get();
        waitFor(() -> true);
        replies.findViewById(R.id.submit_button).performClick();
        Intent next = shadowOf(replies).getNextStartedActivityForResult().intent;
        CustomRingRecordActivity record = Robolectric.buildActivity(CustomRingRecordActivity.class, next).setup().get();
        recordAndName(record, "Be right there");
        waitFor(record::isFinishing);
        assertEquals("Be right there", camera().getJSONArray("ringtones").getJSONObject(0).getString("name"));
        // The reply list is refreshed by delivering the result directly; null data is enough.
        replies.onActivityResult(10002, Activity.RESULT_OK, null);
        ListView list = replies.findViewById(R.id.ringtone_listview);
        waitFor(() -> list.getAdapter().getCount() == 1);

        // A second recording page built from the same intent reuses the name already taken. A
        // name-used toast appears, the page stays open, and the server still holds one reply.
        CustomRingRecordActivity again = Robolectric.buildActivity(CustomRingRecordActivity.class, next).setup().get();
        recordAndName(again, "Be right there");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(again.getString(com.mm.android.mobilecommon.R.string.mobile_common_error_name_used), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals(1, camera().getJSONArray("ringtones").length());
    }

    @Test
    public void abnormalSoundSwitchAndVolumeAreSetAndReadBack() throws Exception {
        AbAlarmSoundActivity<?> page = open(AbAlarmSoundActivity.class);
        CommonItem volume = page.findViewById(R.id.sound_volume);
        android.view.View toggle = page.findViewById(R.id.ab_alarm_sound_switch).findViewById(com.mm.android.mobilecommon.R.id.common_item_switch);
        // Abnormal sound starts off, with its volume row hidden. Switching it on stores true and
        // shows the volume at its 70dB level.
        waitFor(() -> volume.getVisibility() == android.view.View.GONE && !toggle.isSelected());
        toggle.performClick();
        waitFor(() -> "Louder than 70dB".equals(volume.getName()));
        assertEquals("true", camera().getJSONObject("settings").getJSONObject("config").getJSONObject("device").getString("abAlarmSound"));

        volume.performClick();
        Intent next = shadowOf(page).getNextStartedActivityForResult().intent;
        SoundVolumeActivity<?> levels = Robolectric.buildActivity(SoundVolumeActivity.class, next).setup().get();
        // The volume page opens on the current 70dB level.
        waitFor(() -> "70dB".equals(((android.widget.TextView) levels.findViewById(R.id.sound_volume)).getText().toString()));
        SoundVolumeView view = levels.findViewById(R.id.sound_volume_view);
        // The volume view gets a size and is drawn onto a 1080 by 400 bitmap, so it has geometry
        // to hit-test the touch against.
        view.layout(0, 0, 1080, 400);
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY));
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 400, android.graphics.Bitmap.Config.ARGB_8888)));
        float dp = view.getResources().getDisplayMetrics().density;
        float thumb = android.graphics.BitmapFactory.decodeResource(view.getResources(), R.drawable.setting_icon_index).getHeight();
        // The touch point is set from the view's right edge and the thumb bitmap's height, with
        // offsets scaled by density. It lands on the level that is later saved as 90dB.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1080 - 26.5f * dp, thumb + 39.5f * dp, 0));
        // Back is pressed with the change unsaved, and the page stays open. Only the title confirm
        // saves and finishes it.
        levels.onBackPressed();
        assertFalse(levels.isFinishing());
        levels.findViewById(com.mm.android.mobilecommon.R.id.title_right_image).performClick();
        waitFor(levels::isFinishing);
        assertEquals("90dB", camera().getJSONObject("settings").getJSONObject("config").getJSONObject("device").getString("abAlarmSoundVolume"));
        // The returned result relabels the row with the new level.
        page.onActivityResult(10001, Activity.RESULT_OK, shadowOf(levels).getResultIntent());
        assertEquals("Louder than 90dB", volume.getName());
    }

    @Test
    public void aDoorbellsRingAndRingVolumeAreChosen() throws Exception {
        RingtoneActivity<?> page = open(RingtoneActivity.class);
        CommonItem ring = page.findViewById(R.id.ringtone_config_item);
        CommonItem volume = page.findViewById(R.id.ringtone_volume_item);
        // Ring starts at Alarm and volume at 3. Wheel position 2 gives Bell and position 5 gives
        // volume 5, and both are stored on the server.
        waitFor(() -> "Alarm".equals(ring.getName()) && "3".equals(volume.getName()));
        pick(page, ring, "SelectRingDialog", 2);
        waitFor(() -> "Bell".equals(ring.getName()));
        pick(page, volume, "SelectRingVolumeDialog", 5);
        waitFor(() -> "5".equals(volume.getName()));
        assertEquals(2, camera().getJSONObject("ringIndex").getInt("doorbell"));
        assertEquals("5", camera().getJSONObject("settings").getJSONObject("config").getJSONObject("device").getString("ringVolume"));
    }

    /** Opens the row's wheel, turns it to position and confirms. */
    private static void pick(RingtoneActivity<?> page, CommonItem row, String tag, int position) throws Exception {
        row.performClick();
        // Idling lets the dialog fragment be added, so it can be found by its tag. Setting the
        // wheel position directly replaces a swipe.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View dialog = page.getSupportFragmentManager().findFragmentByTag(tag).getView();
        ((WheelPicker<?>) dialog.findViewById(com.mm.android.mobilecommon.R.id.wheel_vertical_view)).setCurrentPosition(position, false);
        dialog.findViewById(com.mm.android.mobilecommon.R.id.confirm_btn).performClick();
    }

    @Test
    public void aChimeIsLinkedToTheDoorbellAndItsRingChosen() throws Exception {
        String chimeId = "7C0H1M2PAZ00004";
        // The chime is added after setup's device load, with the camera's owner, so the new-chime
        // page must read it from the server to list it.
        cloud.state.list("devices").put(new JSONObject().put("deviceId", chimeId).put("name", "Hall chime").put("ability", "Chime")
                .put("owner", camera().getString("owner")).put("status", "online"));
        RelateChimeActivity<?> page = open(RelateChimeActivity.class);
        ListView linked = page.findViewById(R.id.doorbell_chime_list);
        page.findViewById(R.id.doorbell_newly_relate).performClick();
        ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        // Linking a new chime starts its page for a result with request code 205. receiveResult
        // later matches the result to that request by its intent.
        assertEquals(205, next.requestCode);
        RelateNewChimeActivity<?> add = Robolectric.buildActivity(RelateNewChimeActivity.class, next.intent).setup().get();
        ListView chimes = add.findViewById(R.id.dahua_chime_lv);
        waitFor(() -> chimes.getAdapter().getCount() == 1);
        chimes.getAdapter().getView(0, null, chimes).findViewById(R.id.common_item_rl).performClick();
        add.findViewById(com.mm.android.mobilecommon.R.id.title_right_image).performClick();
        waitFor(add::isFinishing);
        // The link is stored on both records: the camera lists the chime, and the chime lists the
        // camera.
        assertEquals(chimeId, camera().getJSONArray("relateChimes").getString(0));
        assertEquals(CAMERA, cloud.state.find("devices", "deviceId", chimeId).getJSONArray("relateDoorbells").getString(0));
        shadowOf(page).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitFor(() -> linked.getAdapter().getCount() == 1);

        page.findViewById(R.id.doorbell_ring_config).performClick();
        RingConfigActivity<?> rings = Robolectric.buildActivity(RingConfigActivity.class, shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        ListView list = rings.findViewById(R.id.data_list_lv);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Choosing the third ring, index 2, stores 2 as both chimeRing and playedChimeRing.
        list.getAdapter().getView(2, null, list).findViewById(R.id.common_item_rl).performClick();
        rings.findViewById(com.mm.android.mobilecommon.R.id.title_right_image).performClick();
        waitFor(rings::isFinishing);
        assertEquals(2, camera().getInt("chimeRing"));
        assertEquals(2, camera().getInt("playedChimeRing"));
    }
}
