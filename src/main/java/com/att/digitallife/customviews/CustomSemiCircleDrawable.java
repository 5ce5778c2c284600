package com.att.digitallife.customviews;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A band of one colour whose lower edge bulges down in a half ellipse at its centre: the band
 * ends bottomSpace above the bottom, and the bulge, semiCircularWidth wide, reaches the bottom.
 * The space beside the bulge is taken from the bounds, since callers measure it before layout.
 */
public class CustomSemiCircleDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float bottomSpace;
    private final float semiCircularWidth;

    public CustomSemiCircleDrawable(int color, float sideSpace, float bottomSpace, float semiCircularWidth) {
        paint.setColor(color);
        this.bottomSpace = bottomSpace;
        this.semiCircularWidth = semiCircularWidth;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float edge = b.bottom - bottomSpace;
        float left = b.left + (b.width() - semiCircularWidth) / 2;
        Path path = new Path();
        path.moveTo(b.left, b.top);
        path.lineTo(b.right, b.top);
        path.lineTo(b.right, edge);
        path.lineTo(left + semiCircularWidth, edge);
        path.arcTo(new RectF(left, edge - bottomSpace, left + semiCircularWidth, b.bottom), 0, 180);
        path.lineTo(b.left, edge);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
