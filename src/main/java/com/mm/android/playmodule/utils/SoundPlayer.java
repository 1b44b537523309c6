package com.mm.android.playmodule.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short sounds of a play screen (the capture click), loaded once under ids of the caller's
 * choice.
 */
public class SoundPlayer {
    private final Context context;
    private final SoundPool pool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    private final SparseIntArray sounds = new SparseIntArray();

    public SoundPlayer(Context context) {
        this.context = context;
    }

    public void load(int id, int rawRes) {
        sounds.put(id, pool.load(context, rawRes, 1));
    }

    /** Plays the sound loaded under id, repeated loop more times. */
    public void play(int id, int loop) {
        pool.play(sounds.get(id), 1, 1, 1, loop, 1);
    }

    public void release() {
        pool.release();
        sounds.clear();
    }
}
