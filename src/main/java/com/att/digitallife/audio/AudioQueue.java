package com.att.digitallife.audio;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Blocks of 16-bit PCM samples (8000 Hz, mono) passed from the AudioSampler to the AudioPoster.
 */
public class AudioQueue extends LinkedBlockingQueue<short[]> {
}
