/*
 * A SeekBar that is measured, laid out and drawn a quarter turn counter-clockwise, so progress
 * runs from 0 at the bottom to max at the top. Width and height are swapped in the size and
 * measure callbacks and the canvas is rotated in onDraw, while touches are turned into progress
 * from their y coordinate here rather than by the superclass. On press and drag the thumb is
 * replaced by a rotated bitmap of an inflated layout. An optional listener gets the thumb centre
 * on each press, drag and release, and gets the final progress on release.
 */
package com.att.digitallife.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.att.digitallife.android.phone22.R;

public class VerticalSeekBar extends SeekBar {
    private VerticalSeekBarListener listener;
    private boolean acceptTouch = true;
    public interface VerticalSeekBarListener {
        void getVerticalSeekBarProgress(int progress);
        void getVerticalSeekBarThumbXY(int progress, int x ,int y ,boolean setByTouch);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAcceptTouch(boolean acceptTouch){
        this.acceptTouch = acceptTouch;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass gets height and width swapped so that it lays out its track along the
        // long side. onTouchEvent and getThumbNumber call this with the current size to make the
        // superclass place the thumb again.
        super.onSizeChanged(h, w, oldh, oldw);
    }
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // The specs are passed swapped and the result is swapped back, so a bar measured at 300 by
        // 40 ends up 40 wide and 300 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected void onDraw(Canvas c){
        // Rotating by -90 alone would draw the horizontal bar above the canvas, so the translate
        // by minus the height brings it back into the view.
        c.rotate(-90);
        c.translate(-getHeight(),0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (acceptTouch) {
            // Once touches are accepted, the parent is kept from taking over the gesture, for
            // example to scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Every touch is handled here, the thumb's too: the superclass would read the
            // unrotated x as progress.
            if (!isEnabled()) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                    // The progress comes from y and is inverted so that the top means max. With
                    // max 100, height 400 and y 100 it is 100 - 25 = 75. A y outside the view
                    // gives a value beyond 0..max, which setProgress clamps.
                    setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                    // The layout is redone so that the thumb bounds reported next match the new
                    // progress.
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    if (listener != null) {
                        listener.getVerticalSeekBarThumbXY(getProgress(), getThumb().getBounds().centerX(),
                                getThumb().getBounds().centerY(),true);
                    }
                    getThumbNumber();
                    break;

                case MotionEvent.ACTION_UP:
                    if(listener != null){
                        listener.getVerticalSeekBarThumbXY(getProgress(), getThumb().getBounds().centerX(),
                                getThumb().getBounds().centerY(), true);
                        // The final progress is reported only on release, after the last thumb
                        // position.
                        listener.getVerticalSeekBarProgress(getProgress());
                    }
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    super.onTouchEvent(event);
                    break;
            }
            return true;
        }
        // With touch turned off, events are still consumed, so views beneath never get them, but
        // nothing changes.
        return true;
    }

    public void setVerticalSeekBarListener(VerticalSeekBarListener listener){
        this.listener = listener;
    }

    /**
     * The bubble layout is inflated without a parent, measured at its natural size and copied out
     * of its drawing cache. It is then drawn, turned 90 degrees about its centre, into a new
     * bitmap of the same size, which undoes the -90 canvas rotation in onDraw. The result becomes
     * the thumb and the layout is redone.
     */
    private void getThumbNumber(){
        LayoutInflater layoutInflater= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.bubble,null,false);
        view.setDrawingCacheEnabled(true);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);
        // The copy is made while the drawing cache is still enabled, because disabling it on the
        // next line releases the cache.
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        Bitmap rotateB = Bitmap.createBitmap(b.getWidth(),b.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rotateB);
        canvas.rotate(90,b.getWidth()/2,b.getHeight()/2);
        canvas.drawBitmap(b,0,0,null);
        setThumb(new BitmapDrawable(getResources(), rotateB));
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
    /**
     * Progress is set from code and the thumb image is rebuilt, but no listener method is called.
     */
    public void setProgressAndUpdateUI(int selectedValue){
        setProgress(selectedValue);
        getThumbNumber();
    }
}
