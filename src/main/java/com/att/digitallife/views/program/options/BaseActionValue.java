/*
 * Defines the contract for option views that report their chosen value as text.
 */
package com.att.digitallife.views.program.options;

public interface BaseActionValue {
	String getLevel();
}
