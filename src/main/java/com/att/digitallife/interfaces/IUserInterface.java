package com.att.digitallife.interfaces;

/**
 * All ui updates triggered by event , this interface will be hooked up to fragment activity
 */
public interface IUserInterface {

    /**
     *Refresh the UI
     *
     */
    void refreshUi();

}
