package com.mm.android.playmodule.ui;

import android.view.View;

/**
 * Told of a play toolbar's buttons: 0 split, 1 definition, 2 full screen, 3 sound, 4 PTZ,
 * 5 talk, 6 record, 7 snapshot, 8 play/stop.
 */
public interface PlaybackToolBarListener {
    void onToolbarClick(View view, int id);
}
