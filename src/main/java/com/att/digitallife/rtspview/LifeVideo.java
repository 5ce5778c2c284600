package com.att.digitallife.rtspview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps every player that has a stream open, so that logout can release them all at once.
 */
public class LifeVideo {

    private static final Set<CustomDLplayer> players = Collections.newSetFromMap(new WeakHashMap<CustomDLplayer, Boolean>());

    static synchronized void keep(CustomDLplayer player) {
        players.add(player);
    }

    /**
     * Closes the stream of every kept player and forgets them.
     */
    public static void dischargeAllPlayers() {
        ArrayList<CustomDLplayer> kept;
        synchronized (LifeVideo.class) {
            kept = new ArrayList<CustomDLplayer>(players);
            players.clear();
        }
        for (CustomDLplayer player : kept) {
            player.closeStream();
        }
    }
}
