/*
 * Base fragment type whose subclasses must implement resetBar with a text string.
 */
package com.att.digitallife.fragments;

import android.app.Fragment;

public abstract class ExitFragment extends Fragment {
	public abstract void resetBar(String text);
}
