/*
 * Callback after returning from login, with a flag saying whether to refresh the UI.
 */
package com.att.digitallife.interfaces;

public interface ILoginListener {

    void returnFromLogin(boolean refreshUi);
}
