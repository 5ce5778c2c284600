/*
 * Draws one rectangular motion zone on a canvas and lets the user move, resize, activate or delete
 * it by touch. The zone's four float bounds are shared by drawing, hit testing and resizing.
 * onDraw renders the fill, grid, title, close mark and handles from those bounds. onTouchEvent
 * first tests a press against the close mark, then classifies it by handle, and keeps the grabbed
 * handle and its offset for later moves. Moves resize or shift the bounds within the view's size.
 * On release the bounds revert to those captured at the press if they intersect another overlay in
 * the same FrameLayout parent, and a listener hears of activation and removal.
 */
package com.att.digitallife.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.interfaces.IMotionZoneActionListener;
import com.att.digitallife.utilities.FontManager;
import com.att.digitallife.utilities.Utilities;

/**
 * Selection and overlap checks only look at sibling overlays when the parent is a FrameLayout; any
 * other parent leaves both checks doing nothing.
 */
public class CustomMotionOverlayView extends View {

    /**
     * Smallest width and height allowed during a resize; resizeCustomRect compares it directly
     * against pixel coordinates, so any step that would make a side shorter than 150 px is
     * dropped.
     */
    private static final int MINIMUM_WIDTH_HEIGHT_IN_DP = 150;
    /**
     * Half the side of the square hit area around each handle and the close mark, converted to
     * pixels once in initialize.
     */
    private static final int TARGET_RADIUS_DP = 15;
    /**
     * Corner ring and dot radii go straight to drawCircle, so they are pixels rather than dp.
     */
    private static final int INDICATOR_OUTER_CIRCLE_RADIUS = 10;
    private static final int INDICATOR_INNER_CIRCLE_RADIUS = 8;
    /**
     * These margins and TEXT_SIZE are dp values converted with getPixelFromDp at the point of use.
     */
    private static final int TEXT_TOP_MARGIN = 15;
    private static final int EDIT_TEXT_SIDE_MARGIN = 15;
    private static final int TITLE_TEXT_SIDE_MARGIN = 15;
    private static final int TEXT_SIZE = 10;
    private static final int INDICATOR_LINE_STROKE_WIDTH = 3;
    private static final int OUTER_RECT_STROKE_WIDTH = 1;


    private static final int MAX_SENSITIVITY_VALUE = 243;
    /**
     * Base added in convertSliderToByte and subtracted in convertSeekBarToPercent, so a 100
     * percent slider maps to this byte.
     */
    private static final int MIN_SENSITIVITY_VALUE = 14;

    /**
     * Added directly to the left and top passed to the five-argument constructor to give a new
     * zone's right and bottom.
     */
    private static final int DEFAULT_WIDTH_IN_DP = 150;
    private static final int DEFAULT_HEIGHT_IN_DP = 150;
    private static final int DEFAULT_LEFT_VALUE = 0;
    private static final int DEFAULT_TOP_VALUE = 0;
    private static final int DEFAULT_SENSITIVITY_VALUE = 80;
    private Context context = null;

    /**
     * Handle codes returned by getPressedHandle and kept in mPressedHandle; zero means nothing was
     * grabbed.
     */
    private static final int ON_TOUCH_NONE = 0;
    private static final int ON_TOUCH_BOTTOM_LEFT = 3;
    private static final int ON_TOUCH_BOTTOM_RIGHT = 4;
    private static final int ON_TOUCH_TOP_RIGHT = 2;
    private static final int ON_TOUCH_TOP_LEFT = 1;
    private static final int ON_TOUCH_TOP = 5;
    private static final int ON_TOUCH_LEFT = 6;
    private static final int ON_TOUCH_RIGHT = 7;
    private static final int ON_TOUCH_BOTTOM = 8;

    /**
     * The centre code covers the whole interior and means move, not resize.
     */
    private static final int ON_TOUCH_CENTER = 9;

    /**
     * Strokes the outline, the 3 by 3 grid and the centre cross, and keeps one colour in both
     * enabled and disabled states.
     */
    private Paint mBackgroundPaint;
    /**
     * Strokes the limit marks, corner rings and centre circle; its colour is switched by the
     * enabled state on every draw.
     */
    private Paint mEdgesBackGroundPaint;
    /**
     * Shared by the title and the close mark; its colour and typeface are swapped between the two
     * on each draw.
     */
    private Paint mTextBackGroundPaint;

    private Paint mFillRectBackGroundPaint;
    /**
     * Fills the corner dots; like the edge paint it changes colour with the enabled state.
     */
    private Paint mFillCircleBackGroundPaint;


    /**
     * View size in pixels, used as the upper clamp in resizeCustomRect and kept current by
     * onSizeChanged.
     */
    private int mHeight;
    private int mWidth;

    /**
     * Zone bounds in this view's pixel coordinates; the one source for drawing, hit testing and
     * getZoneRect.
     */
    private float mLeftPoint = 0, mTopPoint = 0, mRightPoint = 0, mBottomPoint = 0;
    private String mEditText;
    private int mSensitivityValue;
    /**
     * Anchor of the close mark, recomputed on every draw, so isRemoveClicked tests against where
     * the mark was last drawn.
     */
    private float mEditTextX = 0, mEditTextY = 0;

    /**
     * Lowest value left and top may take after a move or resize.
     */
    private static final int LOWER_BOUND = 0;

    private int mTargetRadius = 0;
    private String mMotionAreaTitle;
    private int mZoneIndex;
    /**
     * Bounds captured at ACTION_DOWN and restored on release or cancel if the zone then overlaps
     * another.
     */
    private float mOldTopPoint, mOldBottomPoint, mOldLeftPoint, mOldRightPoint;
    /**
     * Handle grabbed in the current gesture; reset to ON_TOUCH_NONE on release so stray moves are
     * ignored.
     */
    private int mPressedHandle;
    /**
     * Distance from the touch point to the grabbed handle, added to each later move so the handle
     * stays put under the finger instead of jumping.
     */
    private Pair<Float, Float> mTouchOffset;
    private IMotionZoneActionListener motionZoneActionListener;

    /**
     * Creates this View from a layout.
     *
     * @param context The View's context.
     * @param attrs   The View's attributes.
     */
    public CustomMotionOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stored before initialize, which reads strings, colours and resources through it.
        this.context = context;
        initialize();
    }

    public CustomMotionOverlayView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    /**
     * Title, bounds and sensitivity are set before initialize, so it falls back to the default
     * title only when motionAreaTitle is null.
     */
    public CustomMotionOverlayView(Context context, String motionAreaTitle, float left, float top, float right, float bottom, int sensitivityValue) {

        super(context);
        this.context = context;
        mMotionAreaTitle = motionAreaTitle;

        mLeftPoint = left;
        mTopPoint = top;

        mRightPoint = right;
        mBottomPoint = bottom;
        mSensitivityValue = sensitivityValue;
        initialize();

    }

    /**
     * Creates a default-sized zone at a position: left 40 and top 20 give right 190 and bottom
     * 170, with sensitivity 80. It starts disabled, so its first touch only activates it.
     */
    public CustomMotionOverlayView(Context context, int zoneIndex, String motionAreaTitle, int left, int top) {

        this(context, motionAreaTitle, left, top, left + DEFAULT_WIDTH_IN_DP, top + DEFAULT_HEIGHT_IN_DP, DEFAULT_SENSITIVITY_VALUE);
        mZoneIndex = zoneIndex;
        setEnabled(false);
    }

    public int getmZoneIndex() {
        return mZoneIndex;
    }

    public void setmZoneIndex(int mZoneIndex) {
        this.mZoneIndex = mZoneIndex;
    }

    public void setMotionZoneActionListener(IMotionZoneActionListener listener) {
        motionZoneActionListener = listener;
    }

    /**
     * Square hit test: true when the point lies within target_radius on both axes. With radius 30
     * around (100, 50), (125, 75) matches but (131, 50) does not.
     */
    private static boolean isInCornerTargetZone(float x, float y, float targetX, float targetY, float target_radius) {
        return Math.abs(x - targetX) <= target_radius && Math.abs(y - targetY) <= target_radius;
    }

    /**
     * Band along a horizontal edge, limited strictly between left and right; corner hits are
     * caught earlier in getPressedHandle.
     */
    private static boolean isInHorizontalTargetZone(float x, float y, float left, float right, float top, float target_radius) {
        return x > left && x < right && Math.abs(y - top) <= target_radius;
    }

    /**
     * The horizontal band turned on its side, for the left or right edge.
     */
    private static boolean isInVerticalTargetZone(float x, float y, float left, float top, float bottom, float target_radius) {
        return Math.abs(x - left) <= target_radius && y > top && y < bottom;
    }

    /**
     * Get the offset between the touch point and the pressed handle.
     *
     * @param actionBarRectanglePressedIndex This is the index of the region which was captured as the hotspot.
     * @param x                              The x coordinate pressed on the screen.
     * @param y                              The y coordinate pressed on the screen.
     * @return The difference between the handle position and x and y, or null if no handle was pressed.
     */
    private static Pair<Float, Float> getOffset(int actionBarRectanglePressedIndex, float x, float y,
                                                float left, float top, float right, float bottom) {

        float offsetX = 0f, offsetY = 0f;

        // Only the axis a handle moves gets an offset. Example: a left edge at 100 touched at x
        // 108 gives offsetX -8; a later move to x 150 puts the edge at 142.
        switch (actionBarRectanglePressedIndex) {
            case ON_TOUCH_NONE:
                // onActionDown returns before calling this when no handle was hit, so the null
                // result never reaches onActionMove.
                return null;
            case ON_TOUCH_TOP:
                offsetX = 0;
                offsetY = top - y;
                break;
            case ON_TOUCH_BOTTOM_LEFT:
                offsetX = left - x;
                offsetY = bottom - y;
                break;
            case ON_TOUCH_BOTTOM_RIGHT:
                offsetX = right - x;
                offsetY = bottom - y;
                break;
            case ON_TOUCH_LEFT:
                offsetX = left - x;
                offsetY = 0;
                break;
            case ON_TOUCH_BOTTOM:
                offsetX = 0;
                offsetY = bottom - y;
                break;
            case ON_TOUCH_TOP_RIGHT:
                offsetX = right - x;
                offsetY = top - y;
                break;
            case ON_TOUCH_RIGHT:
                offsetX = right - x;
                offsetY = 0;
                break;

            case ON_TOUCH_TOP_LEFT:
                offsetX = left - x;
                offsetY = top - y;
                break;

            // For a move the offset is measured to the rectangle centre, because resizeCustomRect
            // places the centre at the adjusted point.
            case ON_TOUCH_CENTER:
                offsetX = (right + left) / 2f - x;
                offsetY = ((top + bottom) / 2f) - y;
        }
        return new Pair<Float, Float>(offsetX, offsetY);
    }


    /**
     * Replaces bounds and sensitivity with no minimum-size, clamp or overlap checks, then redraws.
     */
    public void setMotionRectCoordinates(float mLeftPoint, float mTopPoint, float mRightPoint, float mBottomPoint, int mSensitivityValue) {

        this.mLeftPoint = mLeftPoint;
        this.mTopPoint = mTopPoint;
        this.mRightPoint = mRightPoint;
        this.mBottomPoint = mBottomPoint;
        this.mSensitivityValue = mSensitivityValue;
        invalidate();
    }

    /**
     * Unlike setMotionRectCoordinates this does not redraw; the sensitivity is not part of the
     * drawing.
     */
    public void setMotionRectSensitivityValue(int mSensitivityValue) {
        this.mSensitivityValue = mSensitivityValue;
    }

    /**
     * Initializes the View.
     */
    private void initialize() {

        // Computed once; the same radius serves both the handle and the close-mark hit tests.
        mTargetRadius = Utilities.getInstance().getPixelFromDp(TARGET_RADIUS_DP);

        if (mMotionAreaTitle == null) {
            mMotionAreaTitle = context.getString(R.string.default_motion_area_title);
        }

        // Before layout these are normally zero; onSizeChanged supplies the real size once the
        // view is measured.
        mWidth = getWidth();
        mHeight = getHeight();

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStrokeWidth(OUTER_RECT_STROKE_WIDTH);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setColor(context.getResources().getColor(R.color.colorPrimary4));

        mTextBackGroundPaint = new Paint();
        mTextBackGroundPaint.setStrokeWidth(INDICATOR_LINE_STROKE_WIDTH);
        mTextBackGroundPaint.setColor(context.getResources().getColor(R.color.colorPrimary4));
        mTextBackGroundPaint.setTextSize(Utilities.getInstance().getPixelFromDp(TEXT_SIZE));
        mTextBackGroundPaint.setTextAlign(Paint.Align.CENTER);
        mTextBackGroundPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mTextBackGroundPaint.setStyle(Paint.Style.FILL);

        // Close-mark string, drawn at the top right of the zone and hit-tested by isRemoveClicked.
        mEditText = context.getString(R.string.close_unicode);


        mEdgesBackGroundPaint = new Paint();
        mEdgesBackGroundPaint.setStrokeWidth(INDICATOR_LINE_STROKE_WIDTH);
        mEdgesBackGroundPaint.setStyle(Paint.Style.STROKE);
        mEdgesBackGroundPaint.setColor(context.getResources().getColor(R.color.colorPrimary4));

        // Translucent fill, drawn beneath everything else in the zone.
        mFillRectBackGroundPaint = new Paint();
        mFillRectBackGroundPaint.setStyle(Paint.Style.FILL);
        mFillRectBackGroundPaint.setColor(context.getResources().getColor(R.color.colorPrimary5_Opacity50PC));

        mFillCircleBackGroundPaint = new Paint();
        mFillRectBackGroundPaint.setStyle(Paint.Style.FILL);
        mFillCircleBackGroundPaint.setColor(context.getResources().getColor(R.color.color_white));

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        // Refreshes the limits resizeCustomRect clamps against whenever the view is resized.
        super.onSizeChanged(width, height, oldw, oldh);
        mWidth = getWidth();
        mHeight = getHeight();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackgroundRect(canvas);
    }


    private void drawBackgroundRect(Canvas canvas) {

        // Marks, rings and corner dots take one colour for an enabled zone and another for a
        // disabled one; the outline and grid stay the same.
        if (isEnabled()) {
            mEdgesBackGroundPaint.setColor(context.getResources().getColor(R.color.colorPrimary1));
            mFillCircleBackGroundPaint.setColor(context.getResources().getColor(R.color.colorPrimary1));
        } else {
            mEdgesBackGroundPaint.setColor(context.getResources().getColor(R.color.colorPrimary4));
            mFillCircleBackGroundPaint.setColor(context.getResources().getColor(R.color.colorPrimary4));
        }

        // The fill is drawn before the outline so it does not cover it.
        canvas.drawRect(mLeftPoint, mTopPoint, mRightPoint, mBottomPoint, mFillRectBackGroundPaint);
        canvas.drawRect(mLeftPoint, mTopPoint, mRightPoint, mBottomPoint, mBackgroundPaint);

        // Two vertical and two horizontal lines split the zone into thirds. For a 240 by 160 zone
        // they sit 80 and 160 px from the left, and about 53.3 and 106.7 px from the top.
        float verticalLineSkip = (mRightPoint - mLeftPoint);
        verticalLineSkip = verticalLineSkip/3;

        canvas.drawLine(mLeftPoint+verticalLineSkip, mTopPoint, mLeftPoint+verticalLineSkip, mBottomPoint, mBackgroundPaint);
        canvas.drawLine(mLeftPoint+(2*verticalLineSkip), mTopPoint, mLeftPoint+(2*verticalLineSkip), mBottomPoint, mBackgroundPaint);

        float horzintalLineSkip = (mBottomPoint - mTopPoint);
        horzintalLineSkip = horzintalLineSkip/3;

        canvas.drawLine(mLeftPoint, mTopPoint+horzintalLineSkip, mRightPoint, mTopPoint+horzintalLineSkip, mBackgroundPaint);
        canvas.drawLine(mLeftPoint, mTopPoint+(2*horzintalLineSkip), mRightPoint, mTopPoint+(2*horzintalLineSkip), mBackgroundPaint);

        // The colour and typeface are reset on every draw because drawing the close mark below
        // changes the shared paint.
        mTextBackGroundPaint.setColor(context.getResources().getColor(R.color.colorPrimary4));
        mTextBackGroundPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // The paint is centre-aligned, so the title is centred on a point 15 dp right of the left
        // edge, with its baseline 15 dp below the top.
        canvas.drawText(mMotionAreaTitle, 0, mMotionAreaTitle.length(),
                mLeftPoint + Utilities.getInstance().getPixelFromDp(TITLE_TEXT_SIDE_MARGIN),
                mTopPoint + Utilities.getInstance().getPixelFromDp(TEXT_TOP_MARGIN),
                mTextBackGroundPaint);


        mTextBackGroundPaint.setTypeface(FontManager.getFontAttRegularTypeface());
        mTextBackGroundPaint.setColor(context.getResources().getColor(R.color.colorPrimary1));

        // The close mark is centred 15 dp inside the right edge, on the title's baseline;
        // isRemoveClicked later tests against this same point.
        mEditTextX = mRightPoint - Utilities.getInstance().getPixelFromDp(EDIT_TEXT_SIDE_MARGIN);
        mEditTextY = mTopPoint + Utilities.getInstance().getPixelFromDp(TEXT_TOP_MARGIN);

        canvas.drawText(mEditText, 0, mEditText.length(),
                mEditTextX,
                mEditTextY,
                mTextBackGroundPaint);


        float rectCenterIndicatorLineCoordinate;
        float rectCenterIndicatorLineWidth;
        float rectCenterIndicatorInnerRadius;


        // left side limit marks

        rectCenterIndicatorLineCoordinate = Math.abs(mBottomPoint - mTopPoint) / 8f;
        // The left and right marks are one eighth of the height long and centred vertically. For
        // top 0 and height 160 they are 20 long and run from 70 to 90.
        rectCenterIndicatorLineCoordinate = (mTopPoint + (Math.abs(mBottomPoint - mTopPoint) / 2f)) - (rectCenterIndicatorLineCoordinate / 2f);


        canvas.drawLine(mLeftPoint, rectCenterIndicatorLineCoordinate,
                mLeftPoint, rectCenterIndicatorLineCoordinate + (Math.abs(mBottomPoint - mTopPoint) / 8f),
                mEdgesBackGroundPaint);

        // right side limit marks
        canvas.drawLine(mRightPoint, rectCenterIndicatorLineCoordinate,
                mRightPoint, rectCenterIndicatorLineCoordinate + (Math.abs(mBottomPoint - mTopPoint) / 8f),
                mEdgesBackGroundPaint);

        // The top and bottom marks are one eighth of the width long and centred horizontally. For
        // width 240 they are 30 long and start 105 from the left. Both legs of each corner mark
        // also use width/8, so the vertical legs do not follow the height.
        rectCenterIndicatorLineWidth = Math.abs(mRightPoint - mLeftPoint) / 8f;
        rectCenterIndicatorInnerRadius = Math.abs(mRightPoint - mLeftPoint) / 8f;

        rectCenterIndicatorLineCoordinate =
                (mLeftPoint + (Math.abs(mRightPoint - mLeftPoint) / 2f)) - (rectCenterIndicatorLineWidth / 2f);
        // The centre circle radius is a quarter of the width/8 mark length; for width 240 that
        // gives 7.5.
        rectCenterIndicatorInnerRadius = rectCenterIndicatorInnerRadius / 4f;


        // top side limit marks
        canvas.drawLine(rectCenterIndicatorLineCoordinate, mTopPoint,
                rectCenterIndicatorLineCoordinate + rectCenterIndicatorLineWidth, mTopPoint,
                mEdgesBackGroundPaint);

        // bottom side limit marks
        canvas.drawLine(rectCenterIndicatorLineCoordinate, mBottomPoint,
                rectCenterIndicatorLineCoordinate + rectCenterIndicatorLineWidth, mBottomPoint,
                mEdgesBackGroundPaint);


        // top left limit marks
        canvas.drawLine(mLeftPoint, mTopPoint,
                mLeftPoint + (Math.abs(mRightPoint - mLeftPoint) / 8f), mTopPoint,
                mEdgesBackGroundPaint);

        // top right limit marks
        canvas.drawLine(mRightPoint, mTopPoint,
                mRightPoint - (Math.abs(mRightPoint - mLeftPoint) / 8f), mTopPoint,
                mEdgesBackGroundPaint);

        // bottom left limit marks
        canvas.drawLine(mLeftPoint, mBottomPoint,
                mLeftPoint + (Math.abs(mRightPoint - mLeftPoint) / 8f), mBottomPoint,
                mEdgesBackGroundPaint);

        // bottom right limit marks
        canvas.drawLine(mRightPoint, mBottomPoint,
                mRightPoint - (Math.abs(mRightPoint - mLeftPoint) / 8f), mBottomPoint,
                mEdgesBackGroundPaint);

        // top left limit marks
        canvas.drawLine(mLeftPoint, mTopPoint,
                mLeftPoint, mTopPoint + (Math.abs(mRightPoint - mLeftPoint) / 8f),
                mEdgesBackGroundPaint);

        // top right limit marks
        canvas.drawLine(mRightPoint, mTopPoint,
                mRightPoint, mTopPoint + (Math.abs(mRightPoint - mLeftPoint) / 8f),
                mEdgesBackGroundPaint);

        // bottom left limit marks
        canvas.drawLine(mLeftPoint, mBottomPoint,
                mLeftPoint, mBottomPoint - (Math.abs(mRightPoint - mLeftPoint) / 8f),
                mEdgesBackGroundPaint);

        // bottom right limit marks
        canvas.drawLine(mRightPoint, mBottomPoint,
                mRightPoint, mBottomPoint - (Math.abs(mRightPoint - mLeftPoint) / 8f),
                mEdgesBackGroundPaint);



        // The centre cross has two lines, each width/8 long, plus the small circle. After it come
        // the corner dots, filled first and then ringed, so each ring is drawn on top of its dot.
        float cx,cy;

        cx = (mLeftPoint + mRightPoint) / 2f;
        cy = (mTopPoint + mBottomPoint) /2f;

        //vertical line
        canvas.drawLine(cx, cy - (rectCenterIndicatorLineWidth / 2f),
                cx, cy + (rectCenterIndicatorLineWidth / 2f),
                mBackgroundPaint);

        //horizontal line
        canvas.drawLine(cx - (rectCenterIndicatorLineWidth / 2f), cy,
                cx + (rectCenterIndicatorLineWidth / 2f), cy,
                mBackgroundPaint);

        //circle in the center
        canvas.drawCircle(cx, cy, rectCenterIndicatorInnerRadius, mEdgesBackGroundPaint);



        // Draw top left dot
        canvas.drawCircle(mLeftPoint, mTopPoint, INDICATOR_INNER_CIRCLE_RADIUS, mFillCircleBackGroundPaint);

        // Draw top right dot
        canvas.drawCircle(mRightPoint, mTopPoint, INDICATOR_INNER_CIRCLE_RADIUS, mFillCircleBackGroundPaint);

        // Draw bottom left dot
        canvas.drawCircle(mLeftPoint, mBottomPoint, INDICATOR_INNER_CIRCLE_RADIUS, mFillCircleBackGroundPaint);

        // Draw bottom right dot
        canvas.drawCircle(mRightPoint, mBottomPoint, INDICATOR_INNER_CIRCLE_RADIUS, mFillCircleBackGroundPaint);


        // Draw top left dot
        canvas.drawCircle(mLeftPoint, mTopPoint, INDICATOR_OUTER_CIRCLE_RADIUS, mEdgesBackGroundPaint);

        // Draw top right dot
        canvas.drawCircle(mRightPoint, mTopPoint, INDICATOR_OUTER_CIRCLE_RADIUS, mEdgesBackGroundPaint);

        // Draw bottom left dot
        canvas.drawCircle(mLeftPoint, mBottomPoint, INDICATOR_OUTER_CIRCLE_RADIUS, mEdgesBackGroundPaint);

        // Draw bottom right dot
        canvas.drawCircle(mRightPoint, mBottomPoint, INDICATOR_OUTER_CIRCLE_RADIUS, mEdgesBackGroundPaint);

    }


    /**
     * Integer bounds truncated from the float points; for example, 10.7 becomes 10.
     */
    public Rect getZoneRect() {
        return new Rect((int) mLeftPoint, (int) mTopPoint, (int) mRightPoint, (int) mBottomPoint);
    }


    /**
     * Maps a sensitivity byte back to a whole percentage, undoing convertSliderToByte up to
     * rounding. With sensitivity 0 the slope is 218, so byte 14 gives 100 and byte 232 gives 0.
     */
    public double convertSeekBarToPercent(int ssp_byte, int sensitivity) {
        return 100 - (Math.round(((ssp_byte - MIN_SENSITIVITY_VALUE) / sensitivitySlope(sensitivity)) * 100));
    }

    /**
     * Higher percentages give lower bytes. With sensitivity 0, 100 percent gives 14 and 0 percent
     * gives 14 + 218 = 232.
     */
    public double convertSliderToByte(int ssp_percent, int sensitivity) {
        return Math.round((((100 - ssp_percent) / 100.0) * sensitivitySlope(sensitivity))) + MIN_SENSITIVITY_VALUE;
    }

    /**
     * Byte span covered by the percentage scale: 218 minus the sensitivity times 5.8 to the power
     * -4, so it shrinks only slightly as sensitivity grows.
     */
    public double sensitivitySlope(int sensitivity) {
        return -1 * ((Math.pow(5.8, -4) * sensitivity) - 218);
    }

    /**
     * The listener is told only on a change from disabled to enabled; re-enabling an active zone
     * or disabling one is silent. The redraw applies the enabled colours.
     */
    public void setEnableView(boolean isEnabled) {
        if (!isEnabled() && isEnabled && motionZoneActionListener != null) {
            motionZoneActionListener.onMotionZonesClicked(mZoneIndex, mSensitivityValue);
        }
        setEnabled(isEnabled);
        invalidate();
    }

    public float getLeftPoint() {
        return mLeftPoint;
    }

    public float getRightPoint() {
        return mRightPoint;
    }

    public float getTopPoint() {
        return mTopPoint;
    }

    public float getBottomPoint() {
        return mBottomPoint;
    }

    public int getSensitivityValue() {

        return mSensitivityValue;
    }

    /**
     * Uses the close-mark position from the last draw and the same radius as the handles.
     */
    public boolean isRemoveClicked(float touchPointX, float touchPointY) {

        return isRemoveClicked(touchPointX, touchPointY, mEditTextX, mEditTextY, mTargetRadius);
    }

    /**
     * True for any handle, the centre included, so a point just outside an edge but within the
     * radius counts as inside.
     */
    private boolean isTouchInBounds(int eventX, int eventY) {

        return getPressedHandle(eventX, eventY, mLeftPoint, mTopPoint, mRightPoint, mBottomPoint, mTargetRadius) != 0;

    }

    /**
     * Rect.intersect returns false when rectangles merely share an edge, so touching zones are
     * accepted. It also alters viewRect, which is a fresh local on each call.
     */
    private boolean isBoundOverlapping(Rect rect) {

        Rect viewRect = new Rect((int) mLeftPoint, (int) mTopPoint, (int) mRightPoint, (int) mBottomPoint);
        return viewRect.intersect(rect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Boolean result = false; // keep at default because view is a child view and should allow its parent's onTouchEvent
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {

                // Snapshot of the bounds, put back on release or cancel if the gesture ends in an
                // overlap.
                mOldTopPoint = mTopPoint;
                mOldBottomPoint = mBottomPoint;
                mOldLeftPoint = mLeftPoint;
                mOldRightPoint = mRightPoint;

                // The close mark is checked before the enabled state, so it removes an active or
                // an inactive zone. Returning false hands the rest of the gesture to the parent.
                if (isRemoveClicked(event.getX(), event.getY())) {

                    if (motionZoneActionListener != null) {
                        motionZoneActionListener.onMotionRemoved(mZoneIndex);
                    }
                    result = false;
                    break;

                } else if (!isEnabled() && isTouchInBounds((int) event.getX(), (int) event.getY())) {
                    // A disabled zone is only activated by its first touch. Returning false from
                    // ACTION_DOWN stops the rest of this gesture from reaching the view, so
                    // dragging starts with the next touch.
                    setEnableView(true);
                    result = false;
                    break;
                } else if (!isEnabled()) {
                    // Touches outside a disabled zone are passed on.
                    result = false;
                    break;
                }
                // Returning true claims the gesture, so MOVE and UP events come to this view.
                onActionDown(event.getX(), event.getY());

                result = true;
                break;
            }
            case MotionEvent.ACTION_UP: {

                if (!isEnabled()) {
                    result = false;
                    break;
                }

                // Lets the parent intercept touches again now that the drag has ended.
                getParent().requestDisallowInterceptTouchEvent(false);
                // The handle is released first. If the new bounds intersect any sibling zone, the
                // ACTION_DOWN snapshot is restored, so an overlapping drag or resize is undone as
                // a whole.
                onActionUp();
                if (isOverlappingOtherZones()) {

                    mTopPoint = mOldTopPoint;
                    mBottomPoint = mOldBottomPoint;
                    mLeftPoint = mOldLeftPoint;
                    mRightPoint = mOldRightPoint;
                    invalidate();

                }
                result = true;
                break;
            }
            // Cancel is treated like release, so a gesture taken away mid-drag still reverts an
            // overlap.
            case MotionEvent.ACTION_CANCEL: {
                if (!isEnabled()) {
                    result = false;
                    break;
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                onActionUp();
                if (isOverlappingOtherZones()) {
                    mTopPoint = mOldTopPoint;
                    mBottomPoint = mOldBottomPoint;
                    mLeftPoint = mOldLeftPoint;
                    mRightPoint = mOldRightPoint;

                    invalidate();
                }
                result = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                if (!isEnabled()) {
                    result = false;
                    break;
                }

                onActionMove(event.getX(), event.getY());
                // Stops the parent from intercepting while the zone is dragged, so a scrolling
                // parent cannot take over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                result = true;

                break;
            }
        }

        return result;
    }

    /**
     * Visits every overlay in a FrameLayout parent, this one included, enabling the one under the
     * point and disabling the rest. Each newly enabled zone notifies its own listener through
     * setEnableView, and any other parent type leaves every state unchanged.
     */
    public void isOtherMotionZoneSelected(float eventX, float eventY) {
        // enable the motion zone under the touch point and disable all others

        ViewParent parent = getParent();
        if (parent instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) parent;

            int childCount = frameLayout.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View childView = frameLayout.getChildAt(i);
                if (childView instanceof CustomMotionOverlayView) {
                    CustomMotionOverlayView customMotionOverlayView = (CustomMotionOverlayView) childView;

                    if (customMotionOverlayView.isTouchInBounds((int) eventX, (int) eventY)) {
                        customMotionOverlayView.setEnableView(true);
                    } else {
                        customMotionOverlayView.setEnableView(false);
                    }
                }
            }
        }
    }

    /**
     * Only detaches the view from a FrameLayout parent; it does not call the listener.
     */
    public void removeMotionZone() {
        ViewParent parent = getParent();
        if (parent instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) parent;
            frameLayout.removeView(this);

        }
    }

    /**
     * Reached only for enabled zones. A touch on no handle passes selection to whichever sibling
     * lies under the point, which also disables this zone.
     */
    private void onActionDown(float eventX, float eventY) {

        mPressedHandle = getPressedHandle(eventX, eventY, mLeftPoint, mTopPoint, mRightPoint, mBottomPoint, mTargetRadius);
        if (mPressedHandle == ON_TOUCH_NONE) {
            isOtherMotionZoneSelected(eventX, eventY);
            return;
        }
        // The offset is kept for the whole drag so moves are measured from the handle rather than
        // the finger.
        mTouchOffset = getOffset(mPressedHandle, eventX, eventY, mLeftPoint, mTopPoint, mRightPoint, mBottomPoint);
        invalidate();
    }


    /**
     * Clears the grabbed handle, so later moves do nothing until the next press.
     */
    private void onActionUp() {
        if (mPressedHandle == ON_TOUCH_NONE) {
            return;
        }
        mPressedHandle = ON_TOUCH_NONE;
        invalidate();
    }

    /**
     * mTouchOffset is set whenever mPressedHandle is not ON_TOUCH_NONE, so it is non-null past
     * this check.
     */
    private void onActionMove(float eventX, float eventY) {
        if (mPressedHandle == ON_TOUCH_NONE) {
            return;
        }

        resizeCustomRect(eventX + mTouchOffset.first, eventY + mTouchOffset.second, mPressedHandle);
        invalidate();
    }


    /**
     * Applies one move to the grabbed handle, then clamps the result to the view. A resize that
     * would leave width or height below the minimum returns at once, so that whole step is
     * skipped, clamping included.
     */
    private void resizeCustomRect(float eventX, float eventY, int pressedHandle) {

        float height;
        float width;

        if (pressedHandle == ON_TOUCH_NONE) {
            return;
        }

        // Taken before any change, so a centre move keeps the exact size, even while being
        // clamped.
        height = mBottomPoint - mTopPoint;
        width = mRightPoint - mLeftPoint;

        switch (pressedHandle) {

            case ON_TOUCH_TOP_LEFT:

                // The opposite sides act as fixed anchors. With right at 400, moving left to 260
                // leaves width 140, below 150, so the step is ignored.
                if (mRightPoint - eventX < MINIMUM_WIDTH_HEIGHT_IN_DP
                        || mBottomPoint - eventY < MINIMUM_WIDTH_HEIGHT_IN_DP)
                    return;

                mLeftPoint = eventX;
                mTopPoint = eventY;
                break;
            case ON_TOUCH_TOP_RIGHT:
                if (eventX - mLeftPoint < MINIMUM_WIDTH_HEIGHT_IN_DP
                        || mBottomPoint - eventY < MINIMUM_WIDTH_HEIGHT_IN_DP)
                    return;

                mRightPoint = eventX;
                mTopPoint = eventY;
                break;
            case ON_TOUCH_BOTTOM_LEFT:
                if (mRightPoint - eventX < MINIMUM_WIDTH_HEIGHT_IN_DP
                        || eventY - mTopPoint < MINIMUM_WIDTH_HEIGHT_IN_DP)
                    return;

                mLeftPoint = eventX;
                mBottomPoint = eventY;
                break;
            case ON_TOUCH_BOTTOM_RIGHT:
                if (eventX - mLeftPoint < MINIMUM_WIDTH_HEIGHT_IN_DP
                        || eventY - mTopPoint < MINIMUM_WIDTH_HEIGHT_IN_DP)
                    return;

                mRightPoint = eventX;
                mBottomPoint = eventY;

                break;

            case ON_TOUCH_TOP:
                if (mBottomPoint - eventY < MINIMUM_WIDTH_HEIGHT_IN_DP)
                    return;
                mTopPoint = eventY;
                break;

            case ON_TOUCH_RIGHT:
                if (eventX - mLeftPoint < MINIMUM_WIDTH_HEIGHT_IN_DP)
                    return;
                mRightPoint = eventX;

                break;

            case ON_TOUCH_BOTTOM:
                if (eventY - mTopPoint < MINIMUM_WIDTH_HEIGHT_IN_DP)
                    return;
                mBottomPoint = eventY;

                break;

            case ON_TOUCH_LEFT:
                if (mRightPoint - eventX < MINIMUM_WIDTH_HEIGHT_IN_DP)
                    return;
                mLeftPoint = eventX;
                break;

            // A move keeps the size and places the centre at the adjusted touch point.
            case ON_TOUCH_CENTER:
                mLeftPoint = eventX - (width / 2f);
                mTopPoint = eventY - (height / 2f);
                mBottomPoint = mTopPoint + height;
                mRightPoint = mLeftPoint + width;
                break;
        }

        // Clamps left and top to zero, and right and bottom to the view size. For a move the
        // opposite side follows to keep the size: a 200-wide zone pushed to left -30 ends at left
        // 0, right 200. For a resize only the moved side is clamped.
        if (mLeftPoint < LOWER_BOUND) {
            mLeftPoint = LOWER_BOUND;
            if (pressedHandle == ON_TOUCH_CENTER) {
                mRightPoint = mLeftPoint + width;
            }
        }

        if (mTopPoint < LOWER_BOUND) {
            mTopPoint = LOWER_BOUND;
            if (pressedHandle == ON_TOUCH_CENTER) {
                mBottomPoint = mTopPoint + height;
            }
        }

        if (mRightPoint >= mWidth) {
            mRightPoint = mWidth;
            if (pressedHandle == ON_TOUCH_CENTER) {
                mLeftPoint = mRightPoint - width;
            }
        }

        if (mBottomPoint >= mHeight) {
            mBottomPoint = mHeight;
            if (pressedHandle == ON_TOUCH_CENTER) {
                mTopPoint = mBottomPoint - height;
            }
        }

    }

    /**
     * Checks this zone against each sibling overlay in a FrameLayout parent and stops at the first
     * intersection; without such a parent it reports no overlap.
     */
    public boolean isOverlappingOtherZones() {

        // The bounds are truncated to integers before comparison, as in getZoneRect.
        Rect currentZoneRect = new Rect((int) mLeftPoint, (int) mTopPoint, (int) mRightPoint, (int) mBottomPoint);

        boolean result = false;

        ViewParent parent = getParent();
        if (parent instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) parent;

            int childCount = frameLayout.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View childView = frameLayout.getChildAt(i);
                if (childView != this && childView instanceof CustomMotionOverlayView) {
                    CustomMotionOverlayView customMotionOverlayView = (CustomMotionOverlayView) childView;
                    result = customMotionOverlayView.isBoundOverlapping(currentZoneRect);
                    if (result)
                        return true;

                }


            }

        }
        return result;
    }

    /**
     * Check whether the user has pressed on the remove sign.
     *
     * @param touchPointX X coordinate pressed on the screen.
     * @param touchPointY Y coordinate pressed on the screen.
     * @param targetX     X coordinate of region that is being pressed on.
     * @param targetY     Y coordinate of region that is being pressed on.
     * @param target_radius    radius within which you should match
     * @return returns if that remove or cross sign is pressed
     */
    private boolean isRemoveClicked(float touchPointX, float touchPointY, float targetX, float targetY, int target_radius) {
        // Square test around the close mark's anchor, which is the centre of its baseline because
        // the text is centre-aligned.
        return Math.abs(touchPointX - targetX) <= target_radius && Math.abs(touchPointY - targetY) <= target_radius;
    }

    /**
     * Check whether the user has pressed on a handle region and return the region that has been pressed on.
     *
     * @param eventX X coordinate pressed on the screen.
     * @param eventY Y coordinate pressed on the screen.
     * @param left   X coordinate of left side of the rectangle.
     * @param top    Y coordinate of top side of the rectangle.
     * @param right  X coordinate of right side of the rectangle.
     * @param bottom Y coordinate of bottom side of the rectangle.
     * @param target  Radius within which a touch matches a handle.
     * @return return the index of the pressed handle.
     */
    private int getPressedHandle(float eventX, float eventY,
                                 float left, float top, float right, float bottom, float target) {

        // The order of checks sets priority: corners first, then the top and bottom bands, the
        // left and right bands, and last the interior. A touch inside the zone but within the
        // radius of an edge therefore resizes that edge instead of moving the zone.
        if (isInCornerTargetZone(eventX, eventY, left, top, target)) {
            return ON_TOUCH_TOP_LEFT;
        } else if (isInCornerTargetZone(eventX, eventY, right, top, target)) {
            return ON_TOUCH_TOP_RIGHT;
        } else if (isInCornerTargetZone(eventX, eventY, left, bottom, target)) {
            return ON_TOUCH_BOTTOM_LEFT;
        } else if (isInCornerTargetZone(eventX, eventY, right, bottom, target)) {
            return ON_TOUCH_BOTTOM_RIGHT;
        } else if (isInHorizontalTargetZone(eventX, eventY, left, right, top, target)) {
            return ON_TOUCH_TOP;
        } else if (isInHorizontalTargetZone(eventX, eventY, left, right, bottom, target)) {
            return ON_TOUCH_BOTTOM;
        } else if (isInVerticalTargetZone(eventX, eventY, left, top, bottom, target)) {
            return ON_TOUCH_LEFT;
        } else if (isInVerticalTargetZone(eventX, eventY, right, top, bottom, target)) {
            return ON_TOUCH_RIGHT;
        } else if (isInCenterTargetZone(eventX, eventY, left, top, right, bottom)) {
            return ON_TOUCH_CENTER;
        }

        return ON_TOUCH_NONE;
    }


    /**
     * Strict bounds, so a point exactly on an edge is not interior; the edge bands checked earlier
     * catch such points first.
     */
    private static boolean isInCenterTargetZone(float x, float y, float left, float top, float right, float bottom) {
        return x > left && x < right && y > top && y < bottom;
    }

}
