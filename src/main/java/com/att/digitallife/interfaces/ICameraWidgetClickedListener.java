/*
 * Callback that passes the clicked CameraWidget to the listener.
 */
package com.att.digitallife.interfaces;

import com.att.digitallife.homewidgets.CameraWidget;

public interface ICameraWidgetClickedListener {

    public void onCameraWidgetClicked(CameraWidget item);
}
