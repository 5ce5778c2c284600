/*
 * Draws the bar of the range seek bar at a fixed y, either between two thumbs or from a given x to
 * a thumb. The stroke width is given in dp and converted to pixels once, and the round cap extends
 * each end by half that width.
 */
package com.att.digitallife.uicontrols.customrangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

public class ConnectingBar {
  private final Paint mPaint;
  private final float mY;

  public ConnectingBar(final Context context, float y, float width, int color) {
    float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
        context.getResources().getDisplayMetrics());
    mPaint = new Paint();
    mPaint.setColor(color);
    mPaint.setStrokeWidth(lineWidth);
    mPaint.setStrokeCap(Paint.Cap.ROUND);
    mPaint.setAntiAlias(true);
    mY = y;
  }
  
  public void draw(Canvas canvas, ThumbView leftView, ThumbView rightView) {
    canvas.drawLine(leftView.getX(), mY, rightView.getX(), mY, mPaint);
  }
  
  public void draw(Canvas canvas, float leftX, ThumbView rightView) {
    canvas.drawLine(leftX, mY, rightView.getX(), mY, mPaint);
  }
}
