/*
 * Callback through which audio sampling reports an exception to its listener.
 */
package com.att.digitallife.audio;

public interface AudioSamplingListener {

    void onAudioSamplingError(Exception exception);

}
