package com.att.digitallife.fragments.systemsettings;

import com.att.digitallife.fragments.BaseNavigationFragment;

// Base class for system setting tabs that can refresh their UI.
public abstract class SystemSettingChild extends BaseNavigationFragment {
    /**
     * Each settings tab subclass must implement this to redraw its own views.
     */
    public abstract void RefreshUI();
}
