/*
 * Single callback, taking no arguments, invoked when dashboard deletion is selected.
 */
package com.att.digitallife.interfaces;

public interface IOnDashboardDeleteSelectedListener {

    public void onDasboardDeleteSelected();
}
