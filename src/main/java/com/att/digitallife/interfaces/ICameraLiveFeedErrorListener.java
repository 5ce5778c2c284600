/*
 * Camera live feed callbacks: player errors, feed and restart errors with a restart flag, opening,
 * and playback start.
 */
package com.att.digitallife.interfaces;

public interface ICameraLiveFeedErrorListener {

    public void onMjpegPlayerError();

    public void onCameraLiveFeedError(boolean restart);

    public void onOpen();

    public void onVideoPlaying();

    public void onCameraLiveFeedRestartError(boolean restart);
}
