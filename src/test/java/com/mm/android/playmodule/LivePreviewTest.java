/*
 * Drives the live view and a doorbell call end to end under Robolectric. Each test starts a
 * CloudServer, points RestApi at it, seeds three devices into its JSON state and loads them into
 * the app's device cache before any screen opens. Tests then open MediaPlayActivity through the
 * helper the home list uses, or build SinglePlayActivity from an intent, tap controls, and poll
 * with waitFor until the player's state, a view or the server's JSON changes. Tests read the
 * server's JSON back to check the requests the app sent, and edit it, then call loadDevices, to
 * change what the app sees. After every test the opened activity is finished and the server is
 * stopped.
 */
package com.mm.android.playmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorreno.lcsdk.rest.RestApi;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.ui.PlayToolBar;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

/**
 * The live view (MediaPlayActivity) and a doorbell's call (SinglePlayActivity) against the cloud
 * stand-in and the play engine's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewTest {
    /**
     * Device ids seeded into the server. CAMERA has PT, siren and talk abilities. LOCKED has an
     * encrypted channel with stream key door-key. DOORBELL is catalogued as a doorbell.
     */
    private static final String CAMERA = "9P0T1Z2PAZ00009";
    private static final String LOCKED = "9P0T1Z2PAZ00010";
    private static final String DOORBELL = "8D0B1L2PAZ00008";
    private CloudServer cloud;
    /**
     * The activity a test opened, kept so stop() can finish it; it stays null when a test opened
     * none.
     */
    private Activity activity;

    @Before
    public void start() throws Exception {
        // The server comes first and RestApi is pointed at its address before devices are seeded,
        // because loadDevices at the end of this method fetches them through RestApi.
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        JSONArray devices = cloud.state.list("devices");
        devices.put(device(CAMERA, "PT,Siren,AudioTalk,Audio", ""));
        // The channel's HSEncrypt ability and the encryptMode and streamKey fields make the player
        // ask for a password; door-key is the key that anEncryptedStreamPlaysAfterOneWrongPassword
        // types and checks.
        devices.put(device(LOCKED, "AudioTalk", "HSEncrypt").put("encryptMode", "1").put("streamKey", "door-key"));
        devices.put(device(DOORBELL, "AudioTalk,CAV2", "").put("catalog", "Doorbell"));
        Application app = RuntimeEnvironment.getApplication();
        // Audio recording is granted up front so talk can start without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // External storage is reported as mounted, with 100000 free and available blocks, so the
        // snapshot and recording in snapshotAndLocalRecordingWriteTheirFiles have a volume with
        // space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source given to the shadow MediaPlayer reports a 1000 ms duration and no
        // prepare delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        loadDevices();
    }

    private static void loadDevices() throws Exception {
        // A one-element array lets the anonymous callback set a flag that the lambda below can
        // read.
        final boolean[] loaded = {false};
        UnifiedApi.getDeviceProvider().loadDevices(0, 20, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // Only message what 1 counts as loaded; any other reply leaves the flag false, and
                // waitFor then fails its assertion.
                loaded[0] = msg.what == 1;
            }
        });
        waitFor(() -> loaded[0]);
    }

    @After
    public void stop() {
        // Tests that fail before opening a screen leave activity null.
        if (activity != null) {
            activity.finish();
        }
        cloud.stop();
    }

    /**
     * Builds a device JSON with one online channel 0. The ability argument goes on the device and
     * channelAbility goes on the channel, so callers can chain extra fields such as catalog or
     * streamKey onto the result.
     */
    private static JSONObject device(String id, String ability, String channelAbility) throws Exception {
        return new JSONObject().put("owner", "demo").put("deviceId", id).put("name", id).put("status", "online").put("catalog", "IPC")
                .put("ability", ability).put("shareStatus", "owner").put("channels", new JSONArray().put(new JSONObject()
                        .put("channelId", "0").put("channelName", "Cam " + id).put("status", "online").put("ability", channelAbility)));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 1500 rounds of a 10 ms real sleep plus 50 ms of main-looper time, about 15 s
        // of wall clock and 75 s of looper time. The sleep lets work on other threads progress,
        // and idleFor runs what that work posts to the main thread.
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more, so a timeout fails the test here rather than
        // returning quietly.
        assertTrue(condition.call());
    }

    /** Opens the device's live view the way the home list does, and waits for its window to play. */
    private LCVideoView openLive(String deviceId, boolean waitForPlay) throws Exception {
        // The device comes from the cache that loadDevices fills, so a device edited on the server
        // needs another loadDevices first.
        DeviceMainPageHelper.openLivePlayer(UnifiedApi.getDeviceCacheManager().getDevice(deviceId), -1, false);
        // The helper only starts an intent, which Robolectric records. The activity is built here
        // from that intent, and setup() runs it through to the resumed, visible state.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
        LCVideoView videoView = activity.findViewById(R.id.video_view);
        if (waitForPlay) {
            // Channel 0 is the only window these devices have.
            waitFor(() -> videoView.getPlayState(0) == PlayState.PLAYING);
        }
        return videoView;
    }

    /** A tap, after the screens' guard against double taps (500 ms) is over. */
    private static void click(View view) throws InterruptedException {
        // 600 ms of real time clears the 500 ms guard even when the previous tap came just before.
        Thread.sleep(600);
        view.performClick();
    }

    private JSONObject cloudDevice(String deviceId) throws Exception {
        return cloud.state.find("devices", "deviceId", deviceId);
    }

    @Test
    public void aChannelOfTheHomeListPlays() throws Exception {
        LCVideoView videoView = openLive(CAMERA, true);
        // The window's camera is an LCChannel whose device id must match the device the list
        // opened.
        assertEquals(CAMERA, ((com.lorreno.videoview.LCChannel) videoView.getCamera(0)).getDeviceId());
    }

    @Test
    public void aCameraWhoseCloseSwitchIsOnOpensClosedAndDoesNotPlay() throws Exception {
        JSONObject camera = cloudDevice(CAMERA);
        // The server's JSON is edited in place: CloseCamera is appended and the channel's
        // cameraStatus is turned on. loadDevices then refreshes the cache before the screen opens.
        camera.put("ability", camera.getString("ability") + ",CloseCamera");
        camera.getJSONArray("channels").getJSONObject(0).put("cameraStatus", "on");
        loadDevices();
        LCVideoView videoView = openLive(CAMERA, false);
        // channelInfo appears once the channel's details have arrived, so the flags below are read
        // only after that.
        waitFor(() -> videoView.getObjectProperty(0, "channelInfo") != null);
        assertTrue(videoView.getBooleanProperty(0, "lc.player.property.PROPERTY_CHANNEL_CAMERA_CLOSE"));
        assertFalse(videoView.getBooleanProperty(0, "lc.player.property.CAN_PLAY"));
        // A closed camera stays STOPPED instead of starting to play.
        assertEquals(PlayState.STOPPED, videoView.getPlayState(0));
    }

    @Test
    public void anEncryptedStreamPlaysAfterOneWrongPassword() throws Exception {
        LCVideoView videoView = openLive(LOCKED, false);
        // Without a password the encrypted window does not start.
        assertEquals(PlayState.STOPPED, videoView.getPlayState(0));
        // Tapping the vertical tool bar's child tagged 8 brings up the password dialog for this
        // device.
        activity.findViewById(R.id.vertical_tool_bar).findViewWithTag(8).performClick();
        waitFor(() -> passwordDialog() != null);
        enterPassword("wrong");
        // After the wrong key, the view waits for a password again and the dialog shows once more.
        waitFor(() -> videoView.isWaitingPassword(0) && passwordDialog() != null);
        enterPassword("door-key");
        waitFor(() -> videoView.getPlayState(0) == PlayState.PLAYING);
        // The accepted key is stored by the device provider under the device id.
        assertEquals("door-key", UnifiedApi.getDeviceProvider().getPassword(LOCKED));
    }

    /** The password dialog while it shows, else null. */
    private AlertDialog passwordDialog() {
        // Looked up by VideoEncryptInputDialog.TAG. The result is null when there is no fragment,
        // when the fragment has no dialog yet, or when its dialog is not showing.
        Fragment dialog = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(VideoEncryptInputDialog.TAG);
        return dialog == null || ((VideoEncryptInputDialog) dialog).getDialog() == null
                || !((VideoEncryptInputDialog) dialog).getDialog().isShowing() ? null : (AlertDialog) ((VideoEncryptInputDialog) dialog).getDialog();
    }

    private void enterPassword(String password) {
        ((EditText) passwordDialog().findViewById(R.id.et_encrypt_password)).setText(password);
        // Precondition: the dialog must still be showing, since each passwordDialog() call returns
        // null otherwise.
        passwordDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted to the main thread before the caller starts
        // polling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void snapshotAndLocalRecordingWriteTheirFiles() throws Exception {
        openLive(CAMERA, true);
        // Snapshots and recordings are looked for in the media folder under the app's external
        // files dir.
        File media = new File(activity.getExternalFilesDir(null), "media");
        click(activity.findViewById(R.id.iv_pic));
        // listFiles returns null until the folder exists, so the null check covers the time before
        // the first save.
        waitFor(() -> media.listFiles() != null && media.listFiles().length == 1);
        assertTrue(media.listFiles()[0].getName().endsWith(".jpg") && media.listFiles()[0].length() > 0);

        click(activity.findViewById(R.id.iv_record));
        // Together with click's own 600 ms, recording runs about 1.2 s of real time before the
        // second tap stops it.
        Thread.sleep(600);
        click(activity.findViewById(R.id.iv_record));
        // Three entries in all: the snapshot plus two added by the recording.
        waitFor(() -> media.listFiles().length == 3);
        boolean video = false;
        for (File file : media.listFiles()) {
            // Matches a name ending in an underscore, a number from 1 up with no leading zero, and
            // .mp4. For example rec_12.mp4 matches but rec_0.mp4 does not. The file must also be
            // non-empty.
            video |= file.getName().matches(".*_[1-9][0-9]*\\.mp4") && file.length() > 0;
        }
        assertTrue(video);
    }

    @Test
    public void talkStartsAndStops() throws Exception {
        LCVideoView videoView = openLive(CAMERA, true);
        // Sound is opened first so the test can see talk turn it off and then back on.
        click(activity.findViewById(R.id.vertical_tool_bar).findViewWithTag(PlayToolBar.SOUND));
        assertTrue(videoView.isSoundOpen(0));
        View talk = activity.findViewById(R.id.iv_talk);
        click(talk);
        // Both the button's selected state and the view's talk flag are polled, because talk
        // starts asynchronously.
        waitFor(() -> talk.isSelected() && videoView.isTalking(0));
        // While talk runs, sound playback is off.
        assertFalse(videoView.isSoundOpen(0));
        click(talk);
        waitFor(() -> !talk.isSelected() && !videoView.isTalking(0));
        assertTrue(videoView.isSoundOpen(0));
    }

    @Test
    public void ptzMoveReachesTheDevice() throws Exception {
        openLive(CAMERA, true);
        // Tapping the PT control adds the rudder to the layout, so the rudder is looked up only
        // once it exists.
        click(activity.findViewById(R.id.iv_pt));
        waitFor(() -> activity.findViewById(R.id.rudder_ptz) != null);
        View rudder = activity.findViewById(R.id.rudder_ptz);
        // The rudder gets a 300 by 300 layout so touches have bounds to be measured against. The
        // press at (290, 150) sits 140 px right of the centre (150, 150) and level with it, which
        // reads as Right.
        rudder.layout(0, 0, 300, 300);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make one move that ends.
        rudder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 290, 150, 0));
        rudder.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 290, 150, 0));
        // The channel object in the server's state is where the PTZ request is written, so polling
        // it sees the request arrive.
        JSONObject channel = cloudDevice(CAMERA).getJSONArray("channels").getJSONObject(0);
        waitFor(() -> channel.has("ptz"));
        assertEquals("Right", channel.getJSONObject("ptz").getString("direction"));
        assertEquals("Move", channel.getJSONObject("ptz").getString("operation"));
    }

    @Test
    public void sirenSoundsFromTheControlBar() throws Exception {
        openLive(CAMERA, true);
        View siren = activity.findViewById(R.id.iv_sound_alarm);
        click(siren);
        waitFor(() -> siren.isSelected());
        // Turning the siren on stores 10 seconds on the server's device; turning it off stores 0.
        assertEquals(10, cloudDevice(CAMERA).getInt("sirenSeconds"));
        click(siren);
        waitFor(() -> !siren.isSelected());
        assertEquals(0, cloudDevice(CAMERA).getInt("sirenSeconds"));
    }

    @Test
    public void theCloudStorageStateIsShownInWords() throws Exception {
        // The server device's ability is set to CloudStorage alone before the screen opens.
        cloudDevice(CAMERA).put("ability", "CloudStorage");
        openLive(CAMERA, false);
        // The expected row text is the charge-item format filled with Cloud storage and the
        // not-open state.
        String unpaid = activity.getString(R.string.play_module_charge_item, "Cloud storage", activity.getString(R.string.device_manager_not_open));
        // Service rows are the children of the container's second child.
        ViewGroup services = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.charge_service_container)).getChildAt(1);
        // Exactly one row is expected, for cloud storage.
        waitFor(() -> services.getChildCount() == 1);
        assertEquals(unpaid, ((TextView) services.getChildAt(0)).getText().toString());
    }

    @Test
    public void aDoorbellCallIsAnsweredAndHungUp() throws Exception {
        // The call screen is started from its own intent, with the doorbell's channel uuid and
        // notification id 7 as extras.
        Intent call = new Intent(RuntimeEnvironment.getApplication(), SinglePlayActivity.class)
                .putExtra("CHANNEL_UUID", DOORBELL + "$4$0").putExtra("NOTIFY_ID", 7);
        activity = Robolectric.buildActivity(SinglePlayActivity.class, call).setup().get();
        LCVideoView videoView = activity.findViewById(R.id.video_view);
        // The call screen plays the doorbell's video before the call is answered.
        waitFor(() -> videoView.getPlayState(0) == PlayState.PLAYING);

        click(activity.findViewById(R.id.tv_answer));
        View talk = activity.findViewById(R.id.iv_open_talk);
        // Answering is checked on both sides: the server's call field becomes answered and the
        // talk button is selected.
        waitFor(() -> "answered".equals(cloudDevice(DOORBELL).optString("call")) && talk.isSelected());
        assertTrue(videoView.isTalking(0));

        click(activity.findViewById(R.id.tv_hang_up));
        // Hanging up sets the server's call field to ended, finishes the activity and stops talk.
        waitFor(() -> "ended".equals(cloudDevice(DOORBELL).optString("call")));
        assertTrue(activity.isFinishing());
        assertFalse(videoView.isTalking(0));
    }
}
