/*
 * Shows two toggles for how the doorbell answers: recording a clip and sending a push
 * notification. The toggles take their starting values from the shared settings object when the
 * content view is built. saveChanges, which the parent class runs on pause, copies both states
 * back into that object.
 */
package com.att.digitallife.dialogs.videodoorbell;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;

public class AnswerSettingsDialog extends VideoDoorBellSubSettingsDialog {

    private CustomToggleButton startRecordingToggle;
    private CustomToggleButton sendNotificationToggle;

    @Override
    public String getTitle() {
        return getString(R.string.answer_settings);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_video_door_bell_answer_settings, container, false);
        startRecordingToggle = (CustomToggleButton) contentView.findViewById(R.id.startRecordingToggle);
        sendNotificationToggle = (CustomToggleButton) contentView.findViewById(R.id.sendNotificationToggle);

        // videoDoorBellSettings must already be set, through show or its setter, before this view
        // is created.
        startRecordingToggle.setChecked(videoDoorBellSettings.isRecordingClip());
        sendNotificationToggle.setChecked(videoDoorBellSettings.isPushNotificationEnabled());

        return contentView;
    }

    @Override
    public void saveChanges() {
        // Writes into the same settings object the toggles were read from, so the parent's onPause
        // can hand that object straight to its listener.
        videoDoorBellSettings.setRecordingClip(startRecordingToggle.isChecked());
        videoDoorBellSettings.setPushNotificationEnabled(sendNotificationToggle.isChecked());
    }
}
