/*
 * Callback, taking no arguments, requesting an update of the data usage details.
 */
package com.att.digitallife.interfaces;

public interface IUpdateDataUsageDetailsListener {
    public void updateDataUsageDetails();
}
