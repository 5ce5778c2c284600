/*
 * A SeekBar that is measured, laid out and drawn a quarter turn round, so it runs vertically and
 * takes its progress from the vertical touch position: the top maps to the maximum and the bottom
 * to zero. onSizeChanged and onMeasure swap width and height before the base class sees them, and
 * onDraw rotates the canvas so the base class's horizontal drawing fills the tall view. Touches
 * outside the thumb set progress directly, report the thumb centre and progress to an optional
 * listener, and replace the thumb with a freshly rendered bubble bitmap showing the percentage.
 */
package com.att.digitallife.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.att.digitallife.android.phone22.R;

public class HorizontalSeekBar extends SeekBar {

    /**
     * Copy of the last drawable passed to setThumb, used for the thumb hit test in onTouchEvent.
     */
    private Drawable mThumb;
    private HorizontalSeekBarListener listener;
    /**
     * When false, onTouchEvent ignores every event yet still returns true, so touches are consumed
     * but change nothing.
     */
    private boolean acceptTouch = true;

    public HorizontalSeekBar(Context context) {
        super(context);
    }

    public HorizontalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAcceptTouch(boolean acceptTouch) {
        this.acceptTouch = acceptTouch;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are swapped so the base class lays out its track and thumb along the
        // view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the measured result back, so a bar that
        // would be wide and short reports itself narrow and tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 and then shifting by the height maps a base-class point (x, y) to (y,
        // height - x), so progress zero is drawn at the bottom and the maximum at the top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (acceptTouch) {
            // Keeps parents such as scroll containers from taking over the gesture while it is in
            // progress.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (mThumb.getBounds().contains((int) event.getX(), (int) event.getY())) {
                return super.onTouchEvent(event);
            }

            if (!isEnabled()) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                    // Example: with max 100 and height 400, a touch at y = 100 gives 100 - 25 =
                    // 75.
                    setProgress(getMax()
                            - (int) (getMax() * event.getY() / getHeight()));
                    // Re-runs the swapped size pass so the base class repositions the thumb for
                    // the new progress.
                    onSizeChanged(getWidth(), getHeight(), 0, 0);

                    if (listener != null) {
                        listener.getHorizontalSeekBarThumbXY(getProgress(), getThumb().getBounds().centerX(), getThumb().getBounds().centerY(), true);
                    }
                    getThumbNumber();
                    break;

                case MotionEvent.ACTION_UP:
                    if (listener != null) {
                        // On release the listener gets isTouched false and then the final
                        // progress; progress is reported only here, not during moves.
                        listener.getHorizontalSeekBarThumbXY(getProgress(), getThumb().getBounds().centerX(), getThumb().getBounds().centerY(), false);
                        listener.getHorizontalSeekBarProgress(getProgress());
                    }
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    super.onTouchEvent(event);
                    break;
            }
        }
        return true;
    }

    public void setHorizontalSeekBarListener(HorizontalSeekBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        mThumb = thumb;
    }

    public interface HorizontalSeekBarListener {
        void getHorizontalSeekBarProgress(int progress);
        void getHorizontalSeekBarThumbXY(int value, int x, int y, boolean isTouched);
    }

    private void getThumbNumber() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each call inflates a new bubble view, renders it off-screen and turns it into the thumb
        // drawable.
        View relativeLayout = inflater.inflate(R.layout.bubble, null, false);
        TextView tv = (TextView) relativeLayout.findViewById(R.id.tv_progress_count);

        //If Progress is 0%, set the text as 1%
        int displayProgress = (getProgress() == 0) ? 1 : getProgress();
        tv.setText(displayProgress + "%");

        // Measuring with UNSPECIFIED specs and laying out at that size gives the detached view
        // real dimensions before its drawing cache is built.
        relativeLayout.setDrawingCacheEnabled(true);
        relativeLayout.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        relativeLayout.layout(0, 0, relativeLayout.getMeasuredWidth(),
                relativeLayout.getMeasuredHeight());

        relativeLayout.buildDrawingCache(true);
        // The cached bitmap is copied before the cache is disabled, because disabling it frees the
        // cache.
        Bitmap b = Bitmap.createBitmap(relativeLayout.getDrawingCache());
        relativeLayout.setDrawingCacheEnabled(false); // clear drawing cache

        //Rotating Bitmap
        Bitmap bmp = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(bmp);
        // Turning the bubble 90 degrees about its centre cancels the -90 rotation applied in
        // onDraw, so the text reads upright.
        tempCanvas.rotate(90, b.getWidth() / 2, b.getHeight() / 2);
        tempCanvas.drawBitmap(b, 0, 0, null);
        Drawable resultDrawable = new BitmapDrawable(getResources(), bmp);
        setThumb(resultDrawable);
        // Lays out again so the new thumb drawable gets bounds at the current progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    public void setProgressAndUpdateUI(int progress) {
        // Sets progress from code and refreshes the bubble thumb to match, without notifying the
        // listener.
        setProgress(progress);
        getThumbNumber();
    }
}
