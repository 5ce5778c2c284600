/*
 * Jumps to a section and item id, optionally with a name and an extra string; declares the int
 * constants NO_CHILD and DEVICES.
 */
package com.att.digitallife.interfaces;

public interface IJumpToLocation {

    public static final int NO_CHILD = -99;
    public static final int DEVICES = 10;

    public void jumpTo(int jumpToSection, int itemId);
    public void jumpTo(int jumpToSection, int itemId,String name, String extra);
}
