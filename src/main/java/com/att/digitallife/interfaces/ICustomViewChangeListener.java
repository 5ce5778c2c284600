/*
 * Single callback, taking no arguments, signalling that a custom view has changed.
 */
package com.att.digitallife.interfaces;

public interface ICustomViewChangeListener {

    public void onCustomViewChanged();
}
