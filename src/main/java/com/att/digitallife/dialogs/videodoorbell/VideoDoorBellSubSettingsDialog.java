/*
 * Base for the doorbell sub-settings dialogs. A caller passes in a shared settings object and an
 * optional listener through show. Subclasses read the settings object while building their views.
 * Whenever the dialog pauses, it makes the subclass write its changes into the object, passes the
 * object to the listener, and dismisses itself.
 */
package com.att.digitallife.dialogs.videodoorbell;

import androidx.fragment.app.FragmentActivity;

import com.att.digitallife.fragments.videodoorbell.VideoDoorBellSettings;
import com.att.digitallife.interfaces.ParcelableCommunicator;

public abstract class VideoDoorBellSubSettingsDialog extends ActionUpFullscreenDialogFragment {

    private static final String TAG = "VideoDoorBellSubSettingsDialog";

    /**
     * Not passed in as a fragment argument, so it has to be set before the view is created.
     */
    protected VideoDoorBellSettings videoDoorBellSettings;
    protected ParcelableCommunicator parcelableCommunicator;

    public void setVideoDoorBellSettings(VideoDoorBellSettings videoDoorBellSettings) {
        this.videoDoorBellSettings = videoDoorBellSettings;
    }

    public void setParcelableCommunicator(ParcelableCommunicator parcelableCommunicator) {
        this.parcelableCommunicator = parcelableCommunicator;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, including the app going to the background, so edits are saved even
        // without an explicit close.
        saveChanges();
        if(parcelableCommunicator != null) {
            parcelableCommunicator.onParcelableChanged(videoDoorBellSettings);
        }
        // The dialog closes on any pause, so it never comes back from the background showing old
        // values.
        dismissAllowingStateLoss();
    }

    public abstract void saveChanges();

    /**
     * Check if it already exists before actually show a sub - VideoDoorBellSetting
     * @param activity
     * @param videoDoorBellSettings
     * @param parcelableCommunicator
     */
    public void show(FragmentActivity activity, VideoDoorBellSettings videoDoorBellSettings,
                     ParcelableCommunicator parcelableCommunicator) {
        // Every subclass uses the same tag, so only one sub-settings dialog of any kind can be
        // open at a time; a second call does nothing while one is showing.
        if(activity.getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            setVideoDoorBellSettings(videoDoorBellSettings);
            setParcelableCommunicator(parcelableCommunicator);
            show(activity.getSupportFragmentManager(), TAG);
        }
    }
}
