/*
 * Stand-in for the maker's utility library's beep player (com.dahua.mobile.utility, not
 * published): plays a short sound resource and may vibrate, as after a scan.
 */
package com.dahua.mobile.utility.beep;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

public class BeepManager {
    private final Context context;
    private final boolean vibrate;
    private final boolean playBeep;
    private final int soundRes;
    private boolean enabled = true;
    private MediaPlayer player;

    public BeepManager(Context context, boolean vibrate, boolean playBeep, int soundRes) {
        this.context = context.getApplicationContext();
        this.vibrate = vibrate;
        this.playBeep = playBeep;
        this.soundRes = soundRes;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Beeps (when enabled) and vibrates when asked here or at creation. */
    @SuppressWarnings("deprecation")
    public void play(boolean vibrateNow) {
        if (!enabled) {
            return;
        }
        if (playBeep) {
            if (player == null) {
                player = MediaPlayer.create(context, soundRes);
            }
            if (player != null) {
                player.seekTo(0);
                player.start();
            }
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if ((vibrate || vibrateNow) && vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
