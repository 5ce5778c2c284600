/*
 * Maps the mode bits of a packed View.MeasureSpec int to an enum constant. getMode extracts the
 * mode with View.MeasureSpec.getMode and scans the constants for an equal value, returning null if
 * none matches.
 */
package com.att.digitallife.uicontrols.customrangeseekbar;

import android.view.View;

/**
 * Simple wrapper around the static int values of View.MeasureSpec
 */
public enum MeasureSpecMode {
  AT_MOST(View.MeasureSpec.AT_MOST),
  EXACTLY(View.MeasureSpec.EXACTLY),
  UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);
  private final int mModeValue;

  private MeasureSpecMode(final int modeValue) {
    mModeValue = modeValue;
  }

  public static MeasureSpecMode getMode(final int measureSpec) {
    final int measureSpecMode = View.MeasureSpec.getMode(measureSpec);

    for (MeasureSpecMode mode : MeasureSpecMode.values()) {
      if (mode.getModeValue() == measureSpecMode) {
        return mode;
      }
    }

    return null;
  }

  public int getModeValue() {
    return mModeValue;
  }
}
