/*
 * Callback, taking no arguments, signalling that a list has been expanded.
 */
package com.att.digitallife.interfaces;

public interface IOnListExpandedListener {
    void onListExpanded();
}
