/*
 * Writes small files at the paths the app provider gives for snapshots and recordings. It then
 * opens the local file screen through BaseSingleFragmentActivity and steps through the video tab,
 * the photo tab, the full-screen photo viewer and deletion in edit mode. The files' modification
 * times set their order, with the newer snapshot listed first. Lists and tab changes complete
 * asynchronously, so idleUntil polls the main looper before each check.
 */
package com.mm.android.easy4ip.me.localfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mm.android.common.baseclass.BaseSingleFragmentActivity;
import com.mm.android.easy4ip.R;
import com.mm.android.easy4ip.me.presenter.MeTabPresenter;
import com.mm.android.mobilecommon.widget.jazzyviewpager.JazzyViewPager;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The Me tab's local files: the app's recordings and snapshots, delete, photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileTest {

    /**
     * The modification time is set after the stream is closed, because writing the bytes would
     * update it again.
     */
    private static File write(String path, long time) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{1, 2, 3});
        }
        File file = new File(path);
        file.setLastModified(time);
        return file;
    }

    /**
     * Polls at most 200 times with 10 ms sleeps, about 2 s. On timeout it returns without failing,
     * so the caller's next assertion reports the problem.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void listsDeletesAndShowsLocalFiles() throws Exception {
        long now = System.currentTimeMillis();
        // The older snapshot is one minute old and the newer one a second old; the two photos sort
        // by these times.
        File older = write(UnifiedApi.getAppProvider().getLocalFilePath("camA"), now - 60000);
        File newer = write(UnifiedApi.getAppProvider().getLocalFilePath("camB"), now - 1000);
        // Both record paths of camC are written, and together they make up the single entry the
        // video tab is expected to list.
        String[] record = UnifiedApi.getAppProvider().getRecordPaths("camC");
        write(record[0], now);
        write(record[1], now);

        Intent open = new Intent().putExtra(BaseSingleFragmentActivity.CLASS_NAME, MeTabPresenter.LOCAL_FILE_FRAGMENT);
        FragmentActivity activity = Robolectric.buildActivity(BaseSingleFragmentActivity.class, open).setup().get();
        // LocalFileFragment.instance gives the screen's fragment, and its child fragment manager
        // holds the tab being shown, which starts on videos.
        LocalFileFragment files = LocalFileFragment.instance;
        Fragment shown = files.getChildFragmentManager().findFragmentById(R.id.settings_localfile_fragmentcontent);
        assertTrue(shown instanceof LocalFileVideoFragment);
        assertEquals(1, ((LocalFileVideoFragment) shown).adapter.getCount());

        activity.findViewById(R.id.settings_localfile_tagphoto).performClick();
        // The tab switch happens on the main looper, so the test polls until the photo fragment
        // replaces the video one and then waits for both snapshots to load.
        idleUntil(() -> files.getChildFragmentManager().findFragmentById(R.id.settings_localfile_fragmentcontent) instanceof LocalFilePicFragment);
        LocalFilePicFragment photos = (LocalFilePicFragment) files.getChildFragmentManager().findFragmentById(R.id.settings_localfile_fragmentcontent);
        idleUntil(() -> photos.adapter.getCount() == 2);
        assertEquals(2, photos.adapter.getCount());

        // a tap opens the day's photos full-screen at the one tapped (the newest is first)
        Thread.sleep(600);
        // Position 1 is the second item, the older snapshot, so the viewer's title reads 2/2 for
        // two photos.
        photos.onItemClick(null, null, 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalFilePicReviewFragment.class.getName(), view.getStringExtra(BaseSingleFragmentActivity.CLASS_NAME));
        FragmentActivity viewer = Robolectric.buildActivity(BaseSingleFragmentActivity.class, view).setup().get();
        // The title shows the opened photo's index and the count, as position plus one over the
        // number of photos.
        assertEquals("2/2", ((TextView) viewer.findViewById(com.mm.android.mobilecommon.R.id.title_center)).getText().toString());
        assertEquals(2, ((JazzyViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());

        // edit mode: select the older photo and delete it
        activity.findViewById(R.id.settings_localfile_manage).performClick();
        // The manage button switches the photo tab into edit mode.
        assertTrue(photos.isEditMode());
        // In edit mode the same tap selects the older snapshot instead of opening the viewer.
        photos.onItemClick(null, null, 1, 1);
        ((ViewGroup) activity.findViewById(R.id.action_bar)).getChildAt(1).performClick();
        // Deleting removes only the selected file from disk, reloads the list down to one item and
        // leaves edit mode.
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, photos.adapter.getCount());
        assertFalse(photos.isEditMode());
    }
}
