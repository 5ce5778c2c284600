/*
 * Single callback, taking no arguments, for a click on a camera gallery item.
 */
package com.att.digitallife.interfaces;

public interface ICameraGalleryItemClickListener {
    public void onCameraGalleryItemClick();
}
