/*
 * Callback that hands over a changed Parcelable object.
 */
package com.att.digitallife.interfaces;

import android.os.Parcelable;

public interface ParcelableCommunicator {

    public void onParcelableChanged(Parcelable object);
}
