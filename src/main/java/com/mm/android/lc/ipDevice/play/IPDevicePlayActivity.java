/*
 * Plays an IP device's live preview in a MediaIPLivePreviewFragment. The fragment is built from
 * the intent's IPPlayActivityParams extra. A fresh start or a new intent stops any current
 * playback and puts in a new fragment; a re-created activity reuses the restored one. The back key
 * first asks the fragment whether it handles back and otherwise finishes, and finish stops
 * playback. Page statistics follow resume and pause. On destroy the activity clears device-local
 * download tasks, and it releases all video views when the stack manager lists no activities.
 */
package com.mm.android.lc.ipDevice.play;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lorreno.videoview.LCVideoView;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.base.ActivityStackManager;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.downloadmanager.core.DownloadManager;
import com.mm.android.playmodule.fragment.MediaPlayBaseFragment;
import com.mm.android.unifiedapimodule.UnifiedApi;

public class IPDevicePlayActivity extends BaseFragmentActivity {

    /**
     * The fragment now playing, kept so back, finish and activity results reach it; set on start
     * or restore and cleared in onDestroy.
     */
    private MediaPlayBaseFragment mediaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_module_activity_media_play);

        // On re-creation the fragment manager restores the earlier fragment, so a new one is added
        // only on a fresh start. In that case mediaFragment is taken from the restored fragment.
        if (savedInstanceState == null) {
            registerActionReceiver();
        } else if (getSupportFragmentManager().findFragmentById(R.id.comment) instanceof MediaPlayBaseFragment) {
            mediaFragment = (MediaPlayBaseFragment) getSupportFragmentManager().findFragmentById(R.id.comment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnifiedApi.getStatistics().onPageResume(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        UnifiedApi.getStatistics().onPagePause(getClass().getSimpleName());
    }

    private void registerActionReceiver() {
        if (getIntent() == null){
            return;
        }

        // On a new intent, the old fragment's playback is stopped before it is replaced.
        if (mediaFragment != null) {
            mediaFragment.stopPlayback();
        }
        mediaFragment = createMediaFragment();
        if (mediaFragment == null) {
            return;
        }

        // Each replacement is added to the back stack, so the fragment can pop its own entries.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.comment, mediaFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is stored first, so createMediaFragment reads its extras rather than the
        // old ones.
        setIntent(intent);
        registerActionReceiver();
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Both branches return true, so the default back-key handling never runs. The
                // activity finishes only when the fragment does not handle back.
                if (mediaFragment != null
                        && mediaFragment.isBackPressBlocked()) {
                    return true;
                } else {
                    finish();
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);

    }

    private MediaPlayBaseFragment createMediaFragment() {
        Bundle bundle = new Bundle();
        // The extra is copied only when present; otherwise the fragment gets an empty bundle.
        if (getIntent().hasExtra("IPPlayActivityParams")) {
            bundle.putSerializable("IPPlayActivityParams", getIntent().getSerializableExtra("IPPlayActivityParams"));
        }
        MediaPlayBaseFragment media = new MediaIPLivePreviewFragment();
        media.setArguments(bundle);
        return media;
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ActivityStackManager.getInstance().getActivities() != null
                && ActivityStackManager.getInstance().getActivities().size() == 0) {
            LCVideoView.releaseAll();
        }
        getSupportFragmentManager().getFragments().clear();
        mediaFragment = null;
        DownloadManager.getInstance(this).clearTasks(RecordInfo.RecordType.DeviceLocal);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes are forwarded, and only to a live preview fragment.
        if (requestCode == 513 || requestCode == 514) {
            if (mediaFragment != null && mediaFragment instanceof MediaIPLivePreviewFragment) {
                mediaFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void finish() {
        // Stopping here covers every way the activity finishes, not only the back key.
        if (mediaFragment != null) {
            mediaFragment.stopPlayback();
        }
        super.finish();
    }

}
