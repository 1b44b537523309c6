package com.mm.android.playmodule.helper;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;

/**
 * Measures the app's download rate once a second while started and reports it on the given
 * handler's thread.
 */
public class NetStateMonitor {
    private static final long PERIOD = 1000;
    private final Handler handler;
    private final int uid;
    private Listener listener;
    private long lastBytes = -1;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long bytes = TrafficStats.getUidRxBytes(uid);
            if (lastBytes >= 0 && bytes >= lastBytes && listener != null) {
                listener.onNetworkChanged((int) ((bytes - lastBytes) * 8 * 1000 / PERIOD));
            }
            lastBytes = bytes;
            handler.postDelayed(this, PERIOD);
        }
    };

    public NetStateMonitor(Handler handler, Context context) {
        this.handler = handler;
        this.uid = context.getApplicationInfo().uid;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(tick);
        lastBytes = -1;
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    public interface Listener {
        /** bps: bits a second received since the last report. */
        void onNetworkChanged(int bps);
    }
}
