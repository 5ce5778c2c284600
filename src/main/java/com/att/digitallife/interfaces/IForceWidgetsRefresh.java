package com.att.digitallife.interfaces;

/**
 * Interface to refresh the Visible Widgets in the Dashboard.
 */
public interface IForceWidgetsRefresh {

    /**
     * No widget is named; implementers refresh whichever dashboard widgets are visible.
     */
    public void forceRefreshWidget();
}
