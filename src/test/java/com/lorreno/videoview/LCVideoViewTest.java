/*
 * Drives LCVideoView against a CloudServer started before each test. The first test plays an
 * encrypted channel that first reports a missing key, then plays and writes a snapshot and a
 * recording. The second plays two LAN channels over p2p, one with the right device password and
 * one with a wrong one. The third plays a device record to its end. start installs a listener that
 * logs password and finished events, waitFor pumps the main looper until a condition holds, and
 * stop destroys the view before it stops the server.
 */
package com.lorreno.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.company.NetSDK.SimulatedDevice;
import com.company.NetSDK.SimulatedLan;
import com.lorreno.lcsdk.LCSDK_Login;
import com.lorreno.lcsdk.rest.RestApi;
import com.lorreno.videoview.command.DevRecordCamera;
import com.lorreno.videoview.command.RecordCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;

/**
 * The play screens' video view against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LCVideoViewTest {
    private CloudServer cloud;
    private LCVideoView view;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        view = new LCVideoView(RuntimeEnvironment.getApplication());
        // Only the password and finished callbacks are overridden here, so VideoViewListener must
        // supply the rest.
        view.setWindowListener(new VideoViewListener() {
            @Override
            public void onPasswordError(int windowIndex, boolean keyMissing) {
                events.add("password " + windowIndex + " " + keyMissing);
            }

            @Override
            public void onPlayFinished(int windowIndex) {
                events.add("finished " + windowIndex);
            }
        });
    }

    @After
    public void stop() {
        view.destroy();
        cloud.stop();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The same ten-second wait that pumps the main looper, as in the SDK test.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void encryptedChannelAsksForItsKeyThenPlaysAndWritesSnapshotAndRecording() throws Exception {
        LCChannel channel = new LCChannel(new LCDevice("5J0C3D4PAZ00002", true), 0, 0, "owner");
        // No password is set before the first play, so the view must report it through
        // onPasswordError.
        view.setChannels(Collections.singletonList(channel));
        view.play(0);
        // play is asynchronous: right after the call the state is LOADING.
        assertEquals(PlayState.LOADING, view.getPlayState(0));
        waitFor(() -> events.contains("password 0 false"));
        // keyMissing is reported as false, and the window goes back to STOPPED after the error.
        assertEquals(PlayState.STOPPED, view.getPlayState(0));

        view.setPassword(0, "nvr-key");
        // With the key set, the same window is played again.
        view.play(0);
        waitFor(() -> view.getPlayState(0) == PlayState.PLAYING);

        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File picture = new File(dir, "snap.jpg");
        // The snapshot is taken only after the window reached PLAYING, and its file must be
        // non-empty.
        assertTrue(view.snapshot(0, picture.getPath()));
        assertTrue(picture.length() > 0);
        File video = new File(dir, "clip.mp4");
        // execute is given a video path, a picture path and 1; isRecording must then be true at
        // once.
        view.execute(0, new RecordCommand(video.getPath(), new File(dir, "clip.jpg").getPath(), 1));
        assertTrue(view.isRecording(0));
        // Records for 300 ms, so some data is written before stopRecord.
        Thread.sleep(300);
        view.stopRecord(0);
        assertFalse(view.isRecording(0));
        assertTrue(video.length() > 0);
    }

    @Test
    public void lanChannelPlaysOverP2pOnlyWithTheDevicesPassword() {
        SimulatedDevice device = new SimulatedDevice("LAN0001", "192.168.1.20");
        device.password = "admin123";
        SimulatedLan.add(device);
        // Two login entries for the same IP: one has the device's password and one has a wrong
        // one. Each channel points at one of them through setBackupDid.
        LCSDK_Login.getInstance().addDevices("[{\"Sn\":\"LAN00010\",\"Type\":2,\"Port\":37777,\"User\":\"admin\",\"Pwd\":\"admin123\",\"IP\":\"192.168.1.20\"}]");
        LCSDK_Login.getInstance().addDevices("[{\"Sn\":\"LAN00011\",\"Type\":2,\"Port\":37777,\"User\":\"admin\",\"Pwd\":\"wrong\",\"IP\":\"192.168.1.20\"}]");
        LCChannel good = new LCChannel(new LCDevice("LAN0001", false), 0, 0, "owner");
        good.setBackupDid("LAN00010");
        LCChannel refused = new LCChannel(new LCDevice("LAN0001", false), 0, 0, "owner");
        refused.setBackupDid("LAN00011");
        view.setChannels(Arrays.asList(good, refused));
        // Logs play errors with the window index, code and type.
        view.setWindowListener(new VideoViewListener() {
            @Override
            public void onPlayError(int windowIndex, String code, int type) {
                events.add("error " + windowIndex + " " + code + "/" + type);
            }
        });

        view.play(0);
        view.play(1);
        // Both windows play at once. The wait ends only when window 0 is PLAYING and window 1 has
        // reported 3001/99, the same pair the SDK test expects for a failed play.
        waitFor(() -> view.getPlayState(0) == PlayState.PLAYING && events.contains("error 1 3001/99"));
        // The LAN device and the login entries are shared static state, so they are cleared for
        // later tests.
        SimulatedLan.clear();
        LCSDK_Login.getInstance().delAllDevices();
    }

    @Test
    public void deviceRecordPlaysToItsEnd() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        DevRecordCamera record = new DevRecordCamera();
        record.setDeviceSn("4K0A1B2PAZ00001");
        record.setStreamType("main");
        // DevRecordCamera is given milliseconds, where the SDK record call in the other test is
        // given seconds.
        record.setStartTime(format.parse("2026-12-14 10:00:00").getTime());
        record.setEndTime(format.parse("2026-12-14 10:00:03").getTime());
        view.setCamera(0, record);
        // Speed 8, so the three-second record ends quickly.
        view.setPlaySpeed(0, 8);
        view.play(0);

        waitFor(() -> events.contains("finished 0"));
        // After the end, the window settles in FINISHED.
        assertEquals(PlayState.FINISHED, view.getPlayState(0));
    }
}
