/*
 * Builds the list of chime sounds from the registry enum, in declaration order, and plays them
 * with MediaPlayer. play(String) looks up the device and its "vdb-tune" attribute and matches it
 * through findFromSoundList, which falls back to the first chime. Each play first calls reset, and
 * only play adds to the tracking map, so at most one player is tracked at a time. stop and reset
 * release players and report onCompleted to the single optional listener.
 */
package com.att.digitallife.fragments.videodoorbell;

import android.content.Context;
import android.media.MediaPlayer;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Registry of all available chime sounds. The enum order will dictate the order
 * of appearance in chime sound selection.
 */
public class ChimeManager {

    /**
     * Chimes file registry. Each entry maps the tune value stored on the device to its
     * title and to the corresponding audio file under res/raw.
     */
    public enum ChimeRegistry {
        /**
         * enumValue must equal the device tune attribute exactly. Declaration order sets list
         * order, and CHIME1 becomes the fallback chime.
         */
        CHIME1("tune1", R.string.chime1, R.raw.doorbell_chime_1),
        CHIME2("tune2", R.string.chime2, R.raw.doorbell_chime_2),
        CHIME3("tune3", R.string.chime3, R.raw.doorbell_chime_3),
        CHIME4("tune4", R.string.chime4, R.raw.doorbell_chime_4),
        CHIME5("tune5", R.string.chime5, R.raw.doorbell_chime_5);

        private String enumValue;
        private int titleResId;
        private int audioResId;

        ChimeRegistry(String enumValue, int titleResId, int audioResId) {
            this.enumValue = enumValue;
            this.titleResId = titleResId;
            this.audioResId = audioResId;
        }
    }

    /**
     * Listener to update UI state on playing chimes
     */
    public interface PlayStateChangeListener {
        void onStarted(Chime chime);

        void onCompleted(Chime chime);
    }

    /**
     * Filled once in the constructor. Index 0 is the fallback returned for unknown or empty tune
     * values.
     */
    private List<Chime> chimes = new ArrayList<>(ChimeRegistry.values().length);
    /**
     * Keyed by Chime equality, which means by tune key.
     */
    private Map<Chime, MediaPlayer> currentlyPlaying = new HashMap<>(); // chime that is currently playing
    private PlayStateChangeListener playStateChangeListener;

    /**
     * Titles are resolved once through the application context, so it must be available when this
     * is constructed.
     */
    public ChimeManager() {
        // Prepare chimes
        for (ChimeRegistry chimeRegistry : ChimeRegistry.values()) {
            chimes.add(new Chime(
                    chimeRegistry.enumValue,
                    getContext().getString(chimeRegistry.titleResId),
                    chimeRegistry.audioResId
            ));
        }
        Collections.unmodifiableList(chimes);
    }

    private Context getContext() {
        return DigitalLifeApplication.getAppContext();
    }

    public void setPlayStateChangeListener(PlayStateChangeListener playStateChangeListener) {
        this.playStateChangeListener = playStateChangeListener;
    }

    public void clearPlayStateChangeListener() {
        playStateChangeListener = null;
    }

    /**
     * The argument is passed on as a device inventory guid. A missing device or an unmatched tune
     * still plays the first chime, so this returns false only when the player cannot be created.
     */
    public boolean play(String currentSelectedChime) {
        Chime chime = getSelectedChimeByDeviceGuid(currentSelectedChime);
        if (chime != null) {
            return play(chime);
        }
        return false;
    }

    /**
     * When MediaPlayer.create returns null, the previous chime has already been stopped and
     * reported by reset, but no onStarted follows.
     */
    public boolean play(final Chime chime) {
        // Always ensure the last played sound is wiped
        reset();

        // Play API
        MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), chime.getAudioResId());
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(false);
            // A natural end goes through stop, which releases the player, untracks it and fires
            // onCompleted.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop(chime);
                }
            });
            // Any completed seek also ends the chime through stop.
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    stop(chime);
                }
            });
            // Tracking and notification come after start, so isPlaying already returns true inside
            // onStarted.
            mediaPlayer.start();

            // Track
            currentlyPlaying.put(chime, mediaPlayer);

            // Notify
            if (playStateChangeListener != null) {
                playStateChangeListener.onStarted(chime);
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing for an untracked chime, so a second callback for an already stopped player
     * fires no extra onCompleted.
     */
    public void stop(Chime chime) {
        MediaPlayer mediaPlayer = currentlyPlaying.get(chime);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            currentlyPlaying.remove(chime);

            // Notify
            if (playStateChangeListener != null) {
                playStateChangeListener.onCompleted(chime);
            }
        }
    }

    /**
     * Entries are notified while iterating and the map is cleared only after the loop, since
     * removing inside the for-each would throw ConcurrentModificationException.
     */
    public void reset() {
        for (Map.Entry<Chime, MediaPlayer> entry : currentlyPlaying.entrySet()) {
            MediaPlayer mediaPlayer = entry.getValue();
            mediaPlayer.stop();
            mediaPlayer.release();

            // Notify
            if (playStateChangeListener != null) {
                playStateChangeListener.onCompleted(entry.getKey());
            }
        }

        // All played sounds are killed
        currentlyPlaying.clear();
    }

    public boolean isPlaying(Chime chime) {
        return currentlyPlaying.get(chime) != null;
    }

    /**
     * Returns a copy, so callers cannot change the internal list.
     */
    public List<Chime> getSelectableChimes() {
        return new ArrayList<>(chimes);
    }

    /**
     * Never returns null: a null, empty or unmatched value gives the first chime.
     */
    public Chime getChimeByValue(String value) {
        return findFromSoundList(value);
    }

    private Chime getSelectedChimeByDeviceGuid(String deviceInventoryGuid) {
        // Fetch target device
        Device device = DLAppData.instance().getRestManager().getDeviceService().getUserDevice(deviceInventoryGuid);
        if (device != null) {
            // Process chime value
            return findFromSoundList(device.getAttributeValue("vdb-tune"));
        }
        // An unknown device guid also falls back to the first chime.
        return chimes.get(0);
    }

    private Chime findFromSoundList(String soundValue) {
        if (!StringUtils.isEmpty(soundValue)) {
            // Match
            for (Chime chime : chimes) {
                // Case-sensitive exact match, so "Tune1" would not match "tune1".
                if (chime.getEnumKey().equals(soundValue)) {
                    return chime;
                }
            }
        }
        // Fail-safe: no value or no match returns the first default sound
        return chimes.get(0);
    }
}
