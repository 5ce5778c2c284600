/*
 * Full-screen camera live feed created from an argument Bundle; its only change to the parent is
 * an empty setOrientationEventListener, which installs no orientation listener.
 */
package com.att.digitallife.fragments.camera;

import android.os.Bundle;

public class CameraWidgetFullScreenWithControlsFragment extends CameraLiveFeedFullScreenFragment {

    public static CameraWidgetFullScreenWithControlsFragment newInstance(Bundle data) {
        CameraWidgetFullScreenWithControlsFragment instance = new CameraWidgetFullScreenWithControlsFragment();
        instance.setArguments(data);
        return instance;
    }

    @Override
    protected void setOrientationEventListener() {
    }
}
