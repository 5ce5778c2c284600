/*
 * Callback, taking no arguments, signalling that rules have changed.
 */
package com.att.digitallife.interfaces;

public interface IRuleChangeListener {

    public void onRulesChanged();
}
