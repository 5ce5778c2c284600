/*
 * Models two pins as integer values between mTickStart and mTickEnd and turns them into thumb
 * positions on a horizontal bar. onSizeChanged creates the thumbs, lines and connecting bar and
 * works out the pixel ends of the bar; until it has run the thumbs are null, so setters only store
 * values while drawing and touch do nothing. placeThumbs maps each value to an x position.
 * onTouchEvent picks a thumb on press, and dragTo turns each finger move into the nearest tick,
 * clamps it and tells the change listener. Listeners get indices counted from mTickStart, with the
 * values themselves as strings.
 */
package com.att.digitallife.uicontrols.customrangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.att.digitallife.android.phone22.R;

/**
 * A bar of whole-number ticks from tickStart to tickEnd with two thumbs (pins), e.g. the heat and
 * cool set points of a thermostat. The left pin never passes right pin - tickDiff. Listeners hear
 * the press of a thumb, every change while it is dragged and its release; pins set from code are
 * not reported.
 */
public class RangeSeekBar extends View {

  public interface OnRangeBarChangeListener {
    void onRangeChangeListener(RangeSeekBar rangeSeekBar, int leftPinIndex, int rightPinIndex,
        String leftPinValue, String rightPinValue);
  }

  public interface OnRangeBarThumbPushListener {
    void onThumbPush(RangeSeekBar rangeSeekBar, int leftPinIndex, int rightPinIndex,
        String leftPinValue, String rightPinValue);
  }

  public interface OnRangeBarThumbReleaseListener {
    void onThumbRelease(RangeSeekBar rangeSeekBar, int leftPinIndex, int rightPinIndex,
        String leftPinValue, String rightPinValue);
  }

  private static final float DEFAULT_HEIGHT_DP = 48;
  private static final float THUMB_RADIUS_DP = 10;

  private int mTickStart = 0;
  private int mTickEnd = 100;
  /**
   * Zero lets the two pins meet on the same tick.
   */
  private int mTickDiff = 0;
  private int mLeftValue = 0;
  private int mRightValue = 100;

  private ThumbView mLeftThumb;
  private ThumbView mRightThumb;
  /**
   * Null while no drag is in progress.
   */
  private ThumbView mDraggedThumb;
  private ThumbLine mLeftLine;
  private ThumbLine mRightLine;
  private ConnectingBar mConnectingBar;
  /**
   * Pixel ends of the bar, set in onSizeChanged.
   */
  private float mBarLeft;
  private float mBarRight;

  private OnRangeBarChangeListener mChangeListener;
  private OnRangeBarThumbPushListener mPushListener;
  private OnRangeBarThumbReleaseListener mReleaseListener;

  public RangeSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HEIGHT_DP,
        getResources().getDisplayMetrics());
    int height = MeasureSpec.getSize(heightMeasureSpec);
    MeasureSpecMode heightMode = MeasureSpecMode.getMode(heightMeasureSpec);
    // AT_MOST takes the smaller of the default and the limit, EXACTLY keeps the given height, and
    // any other mode uses the default; the width is always taken from its spec.
    if (heightMode == MeasureSpecMode.AT_MOST) {
      height = Math.min(defaultHeight, height);
    } else if (heightMode != MeasureSpecMode.EXACTLY) {
      height = defaultHeight;
    }
    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    Context context = getContext();
    // The thumbs and lines are centred vertically.
    float y = h / 2f;
    int thumbColor = ContextCompat.getColor(context, R.color.colorPrimary4);
    mLeftThumb = new ThumbView(context, y, thumbColor, THUMB_RADIUS_DP);
    mRightThumb = new ThumbView(context, y, thumbColor, THUMB_RADIUS_DP);
    mLeftLine = new ThumbLine(context, y, 2, ThumbLine.LEFT);
    mRightLine = new ThumbLine(context, y, 2, ThumbLine.RIGHT);
    mConnectingBar = new ConnectingBar(context, y, 4, ContextCompat.getColor(context, R.color.colorActiveSelections));
    // the thumbs must fit at both ends
    float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMB_RADIUS_DP * 1.3f,
        getResources().getDisplayMetrics());
    // With width 300 px, no padding and density 2, the 13 dp margin is 26 px and the bar runs from
    // 26 to 274.
    mBarLeft = getPaddingLeft() + margin;
    mBarRight = w - getPaddingRight() - margin;
    placeThumbs();
  }

  private float tickWidth() {
    // Pixels per tick, for example 248 px over ticks 0 to 100 gives 2.48; 0 when mTickEnd <=
    // mTickStart, so every value sits at mBarLeft and no division by zero occurs.
    return (mTickEnd > mTickStart) ? (mBarRight - mBarLeft) / (mTickEnd - mTickStart) : 0;
  }

  private void placeThumbs() {
    // Before the first size change the values are only kept; onSizeChanged applies them later.
    if (mLeftThumb != null) {
      // Value 40 with mTickStart 0 is placed at 26 + 40 × 2.48 = 125.2 px.
      mLeftThumb.setX(mBarLeft + (mLeftValue - mTickStart) * tickWidth());
      mRightThumb.setX(mBarLeft + (mRightValue - mTickStart) * tickWidth());
    }
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (mLeftThumb == null) {
      return;
    }
    mLeftLine.draw(canvas, mBarLeft, mLeftThumb);
    mRightLine.draw(canvas, mBarRight, mRightThumb);
    mConnectingBar.draw(canvas, mLeftThumb, mRightThumb);
    mLeftThumb.draw(canvas);
    mRightThumb.draw(canvas);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning false leaves the gesture to the parent.
    if (!isEnabled() || mLeftThumb == null) {
      return false;
    }
    float x = event.getX();
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // the right thumb wins where both overlap unless it rests at the top end, so overlapping thumbs can be separated
        if (mRightThumb.isInTargetZone(x, event.getY())
            && (mRightValue < mTickEnd || !mLeftThumb.isInTargetZone(x, event.getY()))) {
          mDraggedThumb = mRightThumb;
        } else if (mLeftThumb.isInTargetZone(x, event.getY())) {
          mDraggedThumb = mLeftThumb;
        } else {
          // A press away from both thumbs is not consumed, so the view gets no further events of
          // that gesture.
          return false;
        }
        mDraggedThumb.setPressed(true);
        // Stops parents such as a scroll view from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
        if (mPushListener != null) {
          mPushListener.onThumbPush(this, leftIndex(), rightIndex(), String.valueOf(mLeftValue), String.valueOf(mRightValue));
        }
        return true;
      case MotionEvent.ACTION_MOVE:
        if (mDraggedThumb != null) {
          dragTo(x);
        }
        // Moves are consumed even with no thumb dragged.
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (mDraggedThumb != null) {
          mDraggedThumb.setPressed(false);
          mDraggedThumb = null;
          getParent().requestDisallowInterceptTouchEvent(false);
          // Redraws the released thumb on its tick at normal size.
          placeThumbs();
          if (mReleaseListener != null) {
            mReleaseListener.onThumbRelease(this, leftIndex(), rightIndex(), String.valueOf(mLeftValue), String.valueOf(mRightValue));
          }
        }
        return true;
      default:
        return false;
    }
  }

  /**
   * Moves the dragged thumb to the tick nearest to x, kept inside the bar and tickDiff away from
   * the other thumb.
   */
  private void dragTo(float x) {
    // Nearest tick: x = 130 with mBarLeft 26 and tick width 2.48 gives round(104 / 2.48) = 42. A
    // finger beyond the bar gives values outside the range, which the clamps below correct.
    int value = mTickStart + (tickWidth() > 0 ? Math.round((x - mBarLeft) / tickWidth()) : 0);
    if (mDraggedThumb == mLeftThumb) {
      // With the right pin at 60 and a tick difference of 5, the left pin can go no higher than
      // 55, and no lower than mTickStart.
      value = Math.max(mTickStart, Math.min(value, mRightValue - mTickDiff));
      // An unchanged tick causes no redraw and no listener call, so the listener fires once per
      // tick crossed.
      if (value == mLeftValue) {
        return;
      }
      mLeftValue = value;
    } else {
      // The right pin stays at least mTickDiff above the left pin and no higher than mTickEnd.
      value = Math.min(mTickEnd, Math.max(value, mLeftValue + mTickDiff));
      if (value == mRightValue) {
        return;
      }
      mRightValue = value;
    }
    placeThumbs();
    if (mChangeListener != null) {
      mChangeListener.onRangeChangeListener(this, leftIndex(), rightIndex(), String.valueOf(mLeftValue), String.valueOf(mRightValue));
    }
  }

  private int leftIndex() {
    // An offset from mTickStart, for example start 50 and value 72 give index 22.
    return mLeftValue - mTickStart;
  }

  private int rightIndex() {
    return mRightValue - mTickStart;
  }

  private int clamp(int value) {
    return Math.max(mTickStart, Math.min(value, mTickEnd));
  }

  public void setTickStart(int tickStart) {
    mTickStart = tickStart;
    // The current pins are clamped into the new range and placed again.
    setRangePinsByValue(mLeftValue, mRightValue);
  }

  public void setTickEnd(int tickEnd) {
    mTickEnd = tickEnd;
    setRangePinsByValue(mLeftValue, mRightValue);
  }

  /**
   * Smallest number of ticks between the two pins while dragging.
   */
  public void setTickDiff(int tickDiff) {
    // Only later drags follow it; the pins are not moved now.
    mTickDiff = tickDiff;
  }

  /**
   * Places the pins on these values, each kept inside the bar.
   */
  public void setRangePinsByValue(int leftValue, int rightValue) {
    // Each pin is clamped into mTickStart..mTickEnd on its own, for example a range of 50 to 90
    // turns 40 into 50. No listener is called.
    mLeftValue = clamp(leftValue);
    mRightValue = clamp(rightValue);
    placeThumbs();
  }

  public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
    mChangeListener = listener;
  }

  public void setOnRangeBarThumbPushListener(OnRangeBarThumbPushListener listener) {
    mPushListener = listener;
  }

  public void setOnRangeBarThumbReleaseListener(OnRangeBarThumbReleaseListener listener) {
    mReleaseListener = listener;
  }
}
