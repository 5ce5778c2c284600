/*
 * Single callback asking the listener to play the camera live feed.
 */
package com.att.digitallife.interfaces;

public interface IPlayCameraLiveFeedOnReturnListener {

    public void playCameraLiveFeed();

}
