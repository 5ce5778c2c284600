package com.att.digitallife.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Moves the audio of a talk session (communication mode) to a plugged headset, and back to the
 * loudspeaker when the headset is pulled out.
 */
public class HeadPlugIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
            audioManager.setSpeakerphoneOn(intent.getIntExtra("state", 0) == 0);
        }
    }
}
