package com.lorreno.common;

/**
 * Part of the microphone stand-in: receives each captured buffer.
 */
public interface AudioCaptureListener {
    void onAudioCapture(byte[] buffer, int bufferSize);
}
