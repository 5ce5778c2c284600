/*
 * Motion zone callbacks: a click at a list location and a removal, both keyed by motion id.
 */
package com.att.digitallife.interfaces;

public interface IMotionZoneActionListener {

    public void onMotionZonesClicked(int itemLocation, int motionId);

    public void onMotionRemoved(int motionId);

}
