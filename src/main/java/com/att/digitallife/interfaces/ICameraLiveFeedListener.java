/*
 * Click callbacks for a camera view entry, given its index and a Bundle, or for a camera Device;
 * two int codes are also declared.
 */
package com.att.digitallife.interfaces;

import android.os.Bundle;

import com.att.app2.core.api.rest.data.Device.Device;

public interface ICameraLiveFeedListener {

    public void onCameraViewsItemClick(int currentCameraViewListSelected, Bundle bundle);

    public void onCameraListItemClick(Device camera);

    public int CAMERA_LIST_ITEM_THUMBNAIL = 1;
    public int CAMERA_PHOTO_GALLERY = 2;
}
