/*
 * Callbacks a listener receives as an audio connection succeeds, fails, is busy or closes.
 */
package com.att.digitallife.audio;

public interface AudioConnectionListener {

    void connectionSucceeded();

    void connectionFailed();

    void connectionBusy();

    void connectionClosed();

}
