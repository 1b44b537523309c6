package com.mm.android.playmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import android.widget.ImageView;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.command.CloudRecordCamera;
import com.mm.android.common.baseclass.BaseSingleFragmentActivity;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.alarmimage.ImageAlarmFragment;
import com.mm.android.playmodule.ui.AlarmDetectReportLayout;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * An alarm message opened as the message tab and a tapped notification open it (the message
 * service's openMessage): its video, found among the channel's records around the alarm, and its
 * pictures from the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmMessagePlaybackTest extends PlaybackTestSupport {

    /**
     * Defaults to a videoMotion alarm with no smart detections.
     */
    private LCVideoView openAlarm(long id, String time) throws Exception {
        return openAlarm(id, time, "videoMotion", null);
    }

    private LCVideoView openAlarm(long id, String time, String type, String detected) throws Exception {
        UniAlarmMessageInfo message = new UniAlarmMessageInfo();
        // Without a detection the list is left null, not empty.
        message.setSmartDetectList(detected == null ? null : java.util.Collections.singletonList(detected));
        message.setId(id);
        message.setDeviceId(CAMERA);
        message.setChildId("0");
        message.setName("Garden");
        message.setAlarmMessageType(type);
        // The time is parsed in the default time zone, the same way the record times are written
        // in the tests.
        message.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime());
        // The test relies on openMessage having started MediaPlayActivity, which start then
        // builds.
        UnifiedApi.getMessageService().openMessage(message, false);
        return start(MediaPlayActivity.class).findViewById(R.id.video_view);
    }

    @Test
    public void anAlarmsRecordPlaysAndItsPictureIsItsCover() throws Exception {
        // The alarm at 08:00:30 falls inside 7202 (08:00:10 to 08:01:00) and not inside 7201,
        // which ends an hour earlier, so 7202 must be chosen.
        addRecord("7201", "cloud", "2026-12-10 07:00:00", "2026-12-10 07:00:20");
        addRecord("7202", "cloud", "2026-12-10 08:00:10", "2026-12-10 08:01:00");
        // The alarm entry's id matches the message id, so the cloud can serve its single picture.
        cloud.state.list("alarmMessages").put(new JSONObject().put("alarmId", "9101").put("deviceId", CAMERA)
                .put("channelId", "0").put("pictures", 1));
        LCVideoView videoView = openAlarm(9101, "2026-12-10 08:00:30");
        waitFor(() -> videoView.getPlayState(0) == PlayState.PLAYING);
        assertEquals(7202L, ((CloudRecordCamera) videoView.getCamera(0)).getRecordId());

        ImageView cover = find(videoView.getWindowView(0), ImageView.class);
        // The cover loads asynchronously, so this polls until it holds a bitmap of the expected
        // width.
        waitFor(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 4);

        // At phone size the title bar shows its back and share icons, and the tool bar and the
        // playback controls stand below the video, on the screen.
        CommonTitle title = activity.findViewById(R.id.common_title);
        assertTrue(title.isIconLeftVisible() && !activity.findViewById(R.id.title_left_text).isShown());
        assertTrue(activity.findViewById(R.id.title_right_image).isShown() && !title.getTextViewRight().isShown());
        // the title stands at the start of the bar, vertically centred
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, ((TextView) activity.findViewById(R.id.title_center)).getGravity());
        View controls = activity.findViewById(R.id.media_playback_controller);
        int[] at = new int[2];
        controls.getLocationOnScreen(at);
        // The controls' bottom edge, their top plus their height, must not pass the window height,
        // so they are fully on screen.
        assertTrue(activity.findViewById(R.id.vertical_tool_bar).getHeight() > 0 && controls.getHeight() > 0
                && at[1] + controls.getHeight() <= activity.getWindow().getDecorView().getHeight());
    }

    @Test
    public void anAlarmWithoutRecordSaysSo() throws Exception {
        // The only record ends at 06:00:20, two hours before the alarm, so nothing covers it and
        // no camera is set.
        addRecord("7301", "cloud", "2026-12-10 06:00:00", "2026-12-10 06:00:20");
        LCVideoView videoView = openAlarm(9102, "2026-12-10 08:00:30");
        String noRecord = activity.getString(R.string.play_record_no_record);
        waitFor(() -> noRecord.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, videoView.getCamera(0));
    }

    @Test
    public void aRecognitionIsConfirmedRight() throws Exception {
        addRecord("7401", "cloud", "2026-12-10 08:00:10", "2026-12-10 08:01:00");
        // The alarm object is kept because the feedback is expected to be written into this same
        // object in the cloud state, where it is read back below.
        JSONObject alarm = new JSONObject().put("alarmId", "9103").put("deviceId", CAMERA).put("channelId", "0").put("pictures", 1);
        cloud.state.list("alarmMessages").put(alarm);
        openAlarm(9103, "2026-12-10 08:00:30", "smartPetAppear", "pets");
        AlarmDetectReportLayout report = activity.findViewById(R.id.alarm_detect_report);
        waitFor(() -> report.getVisibility() == View.VISIBLE);
        // The right-hand button confirms the recognition, after which the report hides.
        report.findViewById(R.id.tv_report_right).performClick();
        waitFor(() -> report.getVisibility() == View.GONE);
        JSONObject detect = alarm.getJSONObject("feedback").getJSONArray("detects").getJSONObject(0);
        assertEquals("4", detect.getString("type"));
        assertEquals("0", detect.getString("submit"));
    }

    @Test
    public void thePicturesPageShowsTheAlarmsPictures() throws Exception {
        // The pictures page is opened directly, hosting ImageAlarmFragment, with two pictures on
        // the cloud, so the index starts at "1/2".
        cloud.state.list("alarmMessages").put(new JSONObject().put("alarmId", "9104").put("deviceId", CAMERA)
                .put("channelId", "0").put("pictures", 2));
        UniAlarmMessageInfo message = new UniAlarmMessageInfo();
        message.setId(9104);
        message.setDeviceId(CAMERA);
        message.setChildId("0");
        Intent open = new Intent().putExtra(BaseSingleFragmentActivity.CLASS_NAME, ImageAlarmFragment.class.getName())
                .putExtra("MESSAGE_INFO", message).putExtra("DEVICE_SNCODE", CAMERA).putExtra("IS_MESSAGE_SWITCH_SUPPORT", true);
        activity = Robolectric.buildActivity(BaseSingleFragmentActivity.class, open).setup().get();
        ViewPager pager = activity.findViewById(R.id.img_pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.tv_page_index)).getText().toString());
    }
}
