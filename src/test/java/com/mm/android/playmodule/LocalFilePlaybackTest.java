/*
 * Plays a recording from the Me tab's local file list and then deletes it from the player, under
 * Robolectric. The test writes a small video file where the app provider says camC's recordings
 * go, refreshes the LocalFileManager singleton, and opens the local-file screen through
 * BaseSingleFragmentActivity. It taps the file's row, builds the MediaPlayActivity that tap
 * started and waits for play. It then deletes the file through the player's delete control and its
 * confirmation dialog. No server is involved.
 */
package com.mm.android.playmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.mm.android.common.baseclass.BaseSingleFragmentActivity;
import com.mm.android.easy4ip.R;
import com.mm.android.easy4ip.me.localfile.LocalFileVideoFragment;
import com.mm.android.easy4ip.me.presenter.MeTabPresenter;
import com.mm.android.logic.localfile.LocalFileManager;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.playmodule.fragment.MediaLocalFilePlaybackFragment;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/** A recording from the Me tab's local files plays in the player, and is deleted from it. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilePlaybackTest {

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 300 rounds of a 10 ms sleep and 50 ms of looper time, about 3 s real and 15
        // s looper time, then a final assert fails the test if the condition never held.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }

    @Test
    public void playsAndDeletesALocalRecording() throws Exception {
        // Storage permissions are granted up front, so listing and deleting the file do not stop
        // at a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        String[] paths = UnifiedApi.getAppProvider().getRecordPaths("camC");
        // The file is named from camC's first record path, so it sits where the local file list
        // looks; indexOf below depends on this.
        File video = new File(UnifiedApi.getAppProvider().getRecordFileName(paths[0], 30));
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The content is a JSON header line with width, height and a 30 s duration, followed
            // by payload bytes.
            out.write("{\"width\":640,\"height\":360,\"duration\":30}\nframes".getBytes(StandardCharsets.UTF_8));
        }

        LocalFileManager.getInstance(null).refreshVideos(); // the lists a test before left in the singleton
        Intent open = new Intent().putExtra(BaseSingleFragmentActivity.CLASS_NAME, MeTabPresenter.LOCAL_FILE_FRAGMENT);
        FragmentActivity files = Robolectric.buildActivity(BaseSingleFragmentActivity.class, open).setup().get();
        // The single-fragment activity holds one fragment, whose child in
        // settings_localfile_fragmentcontent is the video list.
        Fragment local = files.getSupportFragmentManager().getFragments().get(0);
        LocalFileVideoFragment videos = (LocalFileVideoFragment) local.getChildFragmentManager()
                .findFragmentById(R.id.settings_localfile_fragmentcontent);
        // The taps in this test do not sleep between them, so ClickUtils is released before each
        // one.
        ClickUtils.release(null);
        // The row position is the file's index in the manager's video paths, and the same value is
        // passed as both position and id.
        int position = LocalFileManager.getInstance(files).getVideoPaths().indexOf(video.getPath());
        videos.onItemClick(null, null, position, position);

        // The tap only starts an intent, and the player is built from that intent here.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
        FragmentActivity player = Robolectric.buildActivity(MediaPlayActivity.class, play).setup().get();
        // For a local file, the player hosts MediaLocalFilePlaybackFragment in its comment
        // container.
        Fragment shown = player.getSupportFragmentManager().findFragmentById(com.mm.android.mobilecommon.R.id.comment);
        assertTrue(shown instanceof MediaLocalFilePlaybackFragment);
        LCVideoView videoView = player.findViewById(com.mm.android.playmodule.R.id.video_view);
        waitFor(() -> videoView.getPlayState(0) == PlayState.PLAYING);

        // delete (tag 4): the dialog pauses the file; confirming deletes it with its thumb and leaves
        ClickUtils.release(null);
        // iv_second_icon is the delete control in local file playback.
        player.findViewById(com.mm.android.playmodule.R.id.iv_second_icon).performClick();
        waitFor(() -> player.getSupportFragmentManager().findFragmentByTag("LCAlertDialog") != null);
        assertEquals(PlayState.PAUSE, videoView.getPlayState(0));
        LCAlertDialog dialog = (LCAlertDialog) player.getSupportFragmentManager().findFragmentByTag("LCAlertDialog");
        dialog.getView().findViewById(com.mm.android.mobilecommon.R.id.tv_right_btn).performClick();
        // Confirming deletes the file at once, with no wait, and finishes the player.
        assertFalse(video.exists());
        assertTrue(player.isFinishing());
    }
}
