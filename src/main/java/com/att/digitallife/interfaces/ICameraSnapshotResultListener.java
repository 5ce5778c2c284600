/*
 * Callback that hands over a SnapShot once a camera snapshot is available.
 */
package com.att.digitallife.interfaces;

import com.att.app2.core.api.rest.data.Camera.SnapShot;

public interface ICameraSnapshotResultListener {

    public void onCameraSnapshotAvailable(SnapShot snapShot);
}
