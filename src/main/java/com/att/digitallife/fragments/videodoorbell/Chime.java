/*
 * Value object for one chime sound: its device tune key, display title and raw audio resource, all
 * set once in the constructor.
 */
package com.att.digitallife.fragments.videodoorbell;

import androidx.annotation.NonNull;

/**
 * Chime Item model.
 */
@SuppressWarnings("unused")
public class Chime implements Comparable<Chime> {

    private String enumKey;
    private String title;
    private int audioResId;

    public Chime(String enumKey, String title, int audioResId) {
        this.enumKey = enumKey;
        this.title = title;
        this.audioResId = audioResId;
    }

    public String getEnumKey() {
        return enumKey;
    }

    public String getTitle() {
        return title;
    }

    public int getAudioResId() {
        return audioResId;
    }

    @Override
    public int compareTo(@NonNull Chime o) {
        // Orders by display title, but equality uses only the key, so two chimes with the same
        // title compare as 0 yet stay unequal.
        return title.compareTo(o.title);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Chime chime = (Chime) o;
        // Identity is the tune key alone, which lets ChimeManager use a Chime as a map key;
        // enumKey must not be null here or in hashCode.
        return enumKey.equals(chime.enumKey);
    }

    @Override
    public int hashCode() {
        return enumKey.hashCode();
    }
}
