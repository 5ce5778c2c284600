/*
 * Settings click callback taking an item code and an optional Bundle; alongside it are six int
 * constants numbered 1 to 6.
 */
package com.att.digitallife.interfaces;

import android.os.Bundle;

public interface ISettingsListener {

    public void onSettingsItemClick(int selectedItem, Bundle optionalData);

    public static final int MOTION_SETTINGS = 1;
    public static final int POSITION_SETTINGS = 2;
    public static final int THERMOSTAT_SETTINGS = 3;
    public static final int SAVE = 4;
    public static final int CANCEL = 5;
    public static final int DOOR_LOCK_CODES = 6;
}
