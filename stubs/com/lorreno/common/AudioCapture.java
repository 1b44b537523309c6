package com.lorreno.common;

/**
 * Stand-in for the native microphone capture (libAudioCapture): there is no microphone, so from
 * start to stop it hands the listener silence, one 20 ms buffer of PCM at a time at the rate
 * and sample size that create set.
 */
public class AudioCapture {
    private static int bufferSize = 320;
    private static volatile AudioCaptureListener listener;
    private static volatile Thread capture;

    /** sampleRate in Hz, bits per sample, and the encoder's format. */
    public static void create(int sampleRate, int bits, int format) {
        bufferSize = Math.max(2, sampleRate / 50 * (bits / 8));
    }

    public static void setListener(AudioCaptureListener captureListener) {
        listener = captureListener;
    }

    public static synchronized void start() {
        if (capture != null) {
            return;
        }
        capture = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                AudioCaptureListener l = listener;
                if (l != null) {
                    l.onAudioCapture(new byte[bufferSize], bufferSize);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        capture.start();
    }

    public static synchronized void stop() {
        if (capture != null) {
            capture.interrupt();
            capture = null;
        }
    }
}
