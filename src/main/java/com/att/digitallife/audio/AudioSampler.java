/*
 * Records microphone audio on the thread that runs it and passes it on through a shared queue
 * until another thread calls stopSampling and clears the volatile flag. run opens the recorder,
 * reads up to one block at a time and offers each non-empty read to the queue. Any exception ends
 * the loop and goes to the listener. The recorder is stopped and released on every way out.
 */
package com.att.digitallife.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

/**
 * Records the microphone (16-bit PCM, 8000 Hz, mono) in 20 ms blocks into an AudioQueue until
 * stopSampling. A recorder that cannot start or read is reported to the listener.
 */
public class AudioSampler implements Runnable {

    static final int SAMPLE_RATE = 8000;
    /**
     * 8000 / 50 = 160 samples, which is 20 ms of audio at 8000 Hz.
     */
    private static final int BLOCK = SAMPLE_RATE / 50;

    private final AudioQueue audioQueue;
    private AudioSamplingListener audioSamplingListener;
    /**
     * Volatile so that a write from another thread is seen by the loop in run, which stops once
     * the read in progress returns.
     */
    private volatile boolean sampling = true;

    public AudioSampler(AudioQueue audioQueue) {
        this.audioQueue = audioQueue;
    }

    public void setAudioSamplingListener(AudioSamplingListener audioSamplingListener) {
        this.audioSamplingListener = audioSamplingListener;
    }

    public void stopSampling() {
        sampling = false;
    }

    @Override
    public void run() {
        AudioRecord recorder = null;
        try {
            // The size is in bytes, so BLOCK * 4 = 640 bytes holds 320 samples, at least two
            // blocks.
            int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), BLOCK * 4);
            recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("microphone not available");
            }
            recorder.startRecording();
            while (sampling) {
                // A fresh array each pass, because the queue keeps the reference and a reused one
                // would overwrite blocks not yet taken.
                short[] block = new short[BLOCK];
                int read = recorder.read(block, 0, BLOCK);
                if (read < 0) {
                    throw new IllegalStateException("microphone read failed: " + read);
                }
                if (read > 0) {
                    // Short reads are copied to their exact length, so a consumer can use the
                    // array length as the sample count.
                    audioQueue.offer(read == BLOCK ? block : Arrays.copyOf(block, read));
                }
            }
        } catch (Exception e) {
            if (audioSamplingListener != null) {
                audioSamplingListener.onAudioSamplingError(e);
            }
        } finally {
            if (recorder != null) {
                // Only stopped when recording, since failing to initialise throws before
                // startRecording.
                if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    recorder.stop();
                }
                recorder.release();
            }
        }
    }
}
