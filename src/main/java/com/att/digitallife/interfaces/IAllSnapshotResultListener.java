/*
 * Reports through one boolean whether fetching all snapshots succeeded.
 */
package com.att.digitallife.interfaces;

public interface IAllSnapshotResultListener {

    public void onAllSnapshotsAvailable(boolean isSuccess);
}
