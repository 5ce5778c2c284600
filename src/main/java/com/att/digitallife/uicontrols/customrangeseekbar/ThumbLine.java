/*
 * Draws the line segment between a given x position and a thumb at a fixed y, for the side of the
 * thumb chosen by type. The width is given in dp and converted to pixels once in the constructor.
 * Each draw builds a new linear gradient spanning the segment and sets it on the shared paint
 * before drawing.
 */
package com.att.digitallife.uicontrols.customrangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;

import com.att.digitallife.android.phone22.R;

public class ThumbLine {
  private final Paint mPaint;
  private final float mY;
  /**
   * Any value other than LEFT takes the RIGHT branches in draw.
   */
  private final int mType;
  public final static int LEFT = 0;
  public final static int RIGHT = 1;
  private Context ctx;

  public ThumbLine(final Context context, float y, float width, int type) {
    float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
        context.getResources().getDisplayMetrics());
    mType = type;
    mPaint = new Paint();
    mPaint.setStrokeWidth(lineWidth);
    mPaint.setStrokeCap(Paint.Cap.ROUND);
    mPaint.setAntiAlias(true);
    ctx = context;
    mY = y;
  }
  
  public void draw(Canvas canvas, float x, ThumbView view) {
    if (mType == LEFT) {

      // Both gradient stops use the same color, so the segment shows as one solid color. For LEFT
      // the gradient runs from x to the thumb, and for RIGHT from the thumb to x.
      Shader shader = new LinearGradient(x, mY, view.getX(), mY, ctx.getResources().getColor(R.color.colorPrimary4),
          ctx.getResources().getColor(R.color.colorPrimary4), Shader.TileMode.CLAMP);

      mPaint.setShader(shader);

    } else {

      Shader shader = new LinearGradient(view.getX(), mY, x, mY, ctx.getResources().getColor(R.color.colorPrimary4),
          ctx.getResources().getColor(R.color.colorPrimary4), Shader.TileMode.CLAMP);

      mPaint.setShader(shader);
    }
    if (mType == LEFT) {
      canvas.drawLine(x, mY, view.getX(), mY, mPaint);
    } else {
      canvas.drawLine(view.getX(), mY, x, mY, mPaint);
    }
  }
}
