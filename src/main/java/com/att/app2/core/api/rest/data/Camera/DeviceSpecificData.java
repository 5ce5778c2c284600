/*
 * Holds the snapshot object nested under the JSON key snapshot; the getter returns null when that
 * key is absent.
 */
package com.att.app2.core.api.rest.data.Camera;

import com.google.gson.annotations.SerializedName;

public class DeviceSpecificData {
    @SerializedName("snapshot")
    private SnapShot snapShot;

    public SnapShot getSnapShot() {
        return snapShot;
    }
}
