package com.att.digitallife.uicontrols.customrangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * One round thumb of a RangeSeekBar, drawn at (x, y). A pressed thumb is drawn larger.
 */
public class ThumbView {
  private final Paint mPaint;
  private final float mRadius;
  private final float mTargetRadius;
  private final float mY;
  private float mX;
  private boolean mPressed;

  public ThumbView(Context context, float y, int color, float radiusDp) {
    mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp,
        context.getResources().getDisplayMetrics());
    // a finger needs a larger area than the drawn circle
    mTargetRadius = mRadius * 2;
    mPaint = new Paint();
    mPaint.setColor(color);
    mPaint.setAntiAlias(true);
    mY = y;
  }

  public float getX() {
    return mX;
  }

  void setX(float x) {
    mX = x;
  }

  boolean isPressed() {
    return mPressed;
  }

  void setPressed(boolean pressed) {
    mPressed = pressed;
  }

  boolean isInTargetZone(float x, float y) {
    return Math.abs(x - mX) <= mTargetRadius && Math.abs(y - mY) <= mTargetRadius;
  }

  void draw(Canvas canvas) {
    canvas.drawCircle(mX, mY, mPressed ? mRadius * 1.3f : mRadius, mPaint);
  }
}
