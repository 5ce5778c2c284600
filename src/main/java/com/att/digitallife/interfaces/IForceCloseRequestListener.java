package com.att.digitallife.interfaces;

/**
 * Interface to listen for force close requests
 */
public interface IForceCloseRequestListener {

    /**
     * No reason is passed; implementers decide how to handle the close.
     */
    public void onForceCloseRequested();
}
