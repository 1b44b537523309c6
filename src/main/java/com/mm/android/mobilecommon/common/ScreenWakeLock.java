/*
 * Holds one shared keyguard lock and one screen wake lock, both built from the application
 * context. unlock disables the keyguard and turns the screen on, dimmed, for up to three seconds.
 * lock only re-enables the keyguard, so the wake lock ends through its own timeout.
 */
package com.mm.android.mobilecommon.common;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * 点亮屏幕并解除锁屏
 */
public class ScreenWakeLock {
    private KeyguardManager.KeyguardLock keyguardLock;
    private PowerManager.WakeLock wakeLock;
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static ScreenWakeLock instance;

    private ScreenWakeLock(Context context) {
        KeyguardManager manager = (KeyguardManager) context
                .getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = manager.newKeyguardLock("unLock");
        PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(
                Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
    }

    public static ScreenWakeLock getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenWakeLock.class) {
                if (instance == null) {
                    // Only the first caller's context is used, and only through its application
                    // context.
                    instance = new ScreenWakeLock(context);
                }
            }
        }
        return instance;
    }

    public void unlock() {
        keyguardLock.disableKeyguard();
        // 3 * 1000 ms gives a three-second timeout, after which the wake lock releases itself.
        wakeLock.acquire(3 * 1000);
    }

    public void lock() {
        keyguardLock.reenableKeyguard();
    }
}
