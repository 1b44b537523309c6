/*
 * Exercises the play SDK end to end against a CloudServer that is started before each test and
 * stopped after it. It covers live and record playback through LCSDK_PlayWindow, talk through
 * LCSDK_Talk and a cloud-record download through LCSDK_Download. Each SDK listener appends a short
 * string to events, and waitFor pumps the main looper until the expected string shows up. That
 * pumping is how callbacks posted to the main thread are delivered under Robolectric.
 */
package com.lorreno.lcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorreno.lcsdk.rest.RestApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;

/**
 * The play SDK against the cloud stand-in: live and record playback through LCSDK_PlayWindow,
 * talk and download.
 */
@RunWith(RobolectricTestRunner.class)
public class LCSDKTest {
    /**
     * A device serial that these tests play without a stream key.
     */
    private static final String CLEAR = "4K0A1B2PAZ00001";
    /**
     * A device serial that these tests play with a stream key; the first test shows that a wrong
     * key fails.
     */
    private static final String ENCRYPTED = "5J0C3D4PAZ00002";
    private CloudServer cloud;
    /**
     * A CopyOnWriteArrayList, because listeners may append from SDK threads while the test thread
     * reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void startCloud() throws Exception {
        cloud = CloudServer.start();
        // A new server is started for each test, so RestApi is pointed at its address each time.
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private void waitFor(String event) {
        waitFor(() -> events.contains(event));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline; when it passes, the assertion fails with "timed out" instead of
        // hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Robolectric's main looper runs only when it is idled, so without this call callbacks
            // posted to it would never arrive.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short pause between checks, so work on SDK threads can go on.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    private LCSDK_PlayWindow window() {
        LCSDK_PlayWindow window = new LCSDK_PlayWindow(RuntimeEnvironment.getApplication(), false);
        window.setListener(new LCSDK_PlayListener() {
            @Override
            public void onPlayBegan(int index) {
                events.add("began");
            }

            @Override
            public void onPlayerResult(int index, String code, int type) {
                events.add("result " + code + "/" + type);
            }

            @Override
            public void onPlayFinished(int index) {
                events.add("finished");
            }
        });
        return window;
    }

    private static long seconds(String time) throws Exception {
        // Turns a time string, read in the default time zone, into epoch seconds, the unit the SDK
        // record call is given here. For example, the two times used below are three seconds
        // apart.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime() / 1000;
    }

    @Test
    public void liveChannelPlaysWithItsStreamPasswordAndFailsCleanlyWithAWrongOne() {
        LCSDK_PlayWindow window = window();
        // The synchronous "0" only means the request was taken; began and the result code come
        // later through the listener.
        assertEquals("0", window.playRTStream(ENCRYPTED, 0, "", "", LCSDK_StatusCode.STREAMMODE.STREAM_MAIN, 1, "nvr-key",
                0, false, 0, false, false, true, null, ""));
        waitFor("began");
        // By the time began arrives, the listener must already have reported result 4/0.
        assertTrue(events.contains("result 4/0"));
        assertEquals(0, window.getCurStreamMode());
        // The window is stopped so the same window can be reused for the next case.
        window.stop();

        // Earlier events are cleared, or they would satisfy the next wait at once.
        events.clear();
        window.playRTStream(ENCRYPTED, 0, "", "", LCSDK_StatusCode.STREAMMODE.STREAM_MAIN, 1, "wrong",
                0, false, 0, false, false, true, null, "");
        waitFor("result 7/0");
        // With the wrong key, playback must never begin.
        assertFalse(events.contains("began"));

        events.clear();
        window.playRTStream("NOSUCHDEVICE", 0, "", "", LCSDK_StatusCode.STREAMMODE.STREAM_MAIN, 0, "",
                0, false, 0, false, false, true, null, "");
        // An unknown serial must report the code and type 3001/99.
        waitFor("result 3001/99");
    }

    @Test
    public void deviceAndCloudRecordsPlayToTheirEnd() throws Exception {
        LCSDK_PlayWindow window = window();
        window.playDevRecordStream(CLEAR, 0, "main", "", "", seconds("2026-12-14 10:00:00"), seconds("2026-12-14 10:00:03"),
                0, "", 8, 0, false, false, true, 0, null, "");
        // The record range is three seconds, so finished should arrive well within the wait.
        waitFor("finished");
        assertTrue(events.contains("result 4/0"));

        events.clear();
        window.playCloudRecordStream(ENCRYPTED, 0, 1001L, "cloud", "", "", 0, 0, 1, "nvr-key", 5000, 8, "", "");
        waitFor("finished");
        // Cloud playback must report type 2, where device playback above reported type 0.
        assertTrue(events.contains("result 4/2"));
    }

    @Test
    public void talkOpensOverTheRelayAndStops() {
        LCSDK_Talk.setListener(new LCSDK_TalkerListener() {
            @Override
            public void onTalkResult(String code, int type) {
                events.add("talk " + code + "/" + type);
            }
        });
        // The listener was set on LCSDK_Talk itself, through a static call, before the talk
        // starts.
        LCSDK_Talk.startTalk(ENCRYPTED, 0, "admin", "admin", 0, 1, "nvr-key", false, "", "talk", 0, 0, false, false,
                null, "", true);
        waitFor("talk 4/0");
        // While talk is open, both sampling and sound playback return 1.
        assertEquals(1, LCSDK_Talk.startSampleAudio());
        assertEquals(1, LCSDK_Talk.playSound());

        LCSDK_Talk.stopTalk();
        // After stopTalk, sampling returns -1.
        assertEquals(-1, LCSDK_Talk.startSampleAudio());

        // A talk stopped before its relay answers ends quietly.
        events.clear();
        LCSDK_Talk.startTalk(ENCRYPTED, 0, "admin", "admin", 0, 1, "nvr-key", false, "", "talk", 0, 0, false, false,
                null, "", true);
        LCSDK_Talk.stopTalk();
        // Waits a full second, so any late talk callback has time to arrive before the check that
        // none did.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(events.toString(), events.isEmpty());
    }

    @Test
    public void cloudRecordDownloadWritesItsFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1001.lcs");
        LCSDK_Download.setListener(new LCSDK_DownloadListener() {
            @Override
            public void onDownloadState(int index, String code, int type) {
                events.add("download " + index + " " + code);
            }
        });
        // Index 7 is echoed back in each download callback, which is how the wait below matches
        // this download.
        new LCSDK_Download().startDownload(7, ENCRYPTED, 0, 1001L, "cloud", "", "", 0, file.getPath(), 1, "nvr-key", "", "");
        waitFor("download 7 1");

        // Read as ISO-8859-1, so every byte maps to one char and binary data after the header
        // cannot break decoding. Only the text before the first newline is checked.
        String header = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).split("\n")[0];
        assertTrue(header, header.contains("\"duration\":3"));
        // The header must not say it is encrypted, even though the channel was played with a key.
        assertFalse(header, header.contains("\"encrypted\":true"));
    }
}
